package com.bravovex.foldersizechart;

import java.io.File;

public class MyUtil {
    
    /**
     * Deletes children before the directory itself, because a non-empty directory cannot be
     * deleted. Keeps going after failures and returns false if any entry or the target remained.
     */
    public static boolean deleteFileOrFolder(File dirOrFile) {
        boolean result = true;

    	// 対象がディレクトリなら中身を先に削除する
        if (dirOrFile.isDirectory()) {
            // list() is null when the folder cannot be read; delete() below then fails on a
            // folder that is not empty.
            String[] fnames = dirOrFile.list();
            if (fnames == null) fnames = new String[0];
            for (String fname : fnames) {
                if (!deleteFileOrFolder(new File(dirOrFile, fname))) {
                	// 途中で失敗したとしても処理できるファイルは全部削除する
                    result = false;
                }
            }
        }

        // ファイル本体を削除する
        if (!dirOrFile.delete()) {
        	result = false;
        }
        
        return result;
    }
    
    public static boolean deleteFileOrFolder(String path) {
    	return deleteFileOrFolder(new File(path));
    }
    
}

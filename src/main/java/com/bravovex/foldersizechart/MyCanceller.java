package com.bravovex.foldersizechart;

/**
 * Polled by long-running work to ask whether to keep going.
 */
public interface MyCanceller
{
	/**
	 * 中断する処理をサブクラスに実装させる
	 * @param    msg   メッセージ
	 * @return   true : 続行, false ; 中断
	 */
	public boolean    shouldContinue(String msg);
}

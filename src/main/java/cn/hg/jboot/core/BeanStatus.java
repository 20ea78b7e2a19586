package cn.hg.jboot.core;

/**
 * 数据状态
 * @overview 
 * 		定义了数据在数据库中的状态，也代表数据本身的状态
 */
public enum BeanStatus {
	/**
	 * Declaration order fixes each constant's ordinal(), so reordering changes ordinal values.
	 */
	on,		//启用
	off,		//停用 
	del
}

package cn.hg.jboot.core.constant;

/**
 * 系统常量类
 * 
 */
public interface BaseConstants {

	/**
	 * 分页查询时，默认页面号
	 */
	int DEFAULT_PAGE_NUMBER = 1;

	/**
	 * 分页查询时，默认每页记录数
	 */
	int DEFAULT_PAGE_SIZE = 10;


	/**
	 * 输出的数据参数名
	 */
	String RETURN_PARA_NAME_DATA = "data";

	/**
	 * 输出的操作是否成功参数名
	 */
	String RETURN_PARA_NAME_SUCCESS = "success";

	/**
	 * 输出的状态码
	 */
	String RETURN_PARA_NAME_CODE = "code";
	
	/**
	 * 输出的消息内容（错误、警告、或其他非返回数据内容）
	 */
	String RETURN_PARA_NAME_MESSAGE = "message";


	/**
	 * 操作失败的提示文本
	 */
	String RETURN_MESSAGE_VALUE_FAILED = "failed";

	/**
	 * 操作成功的提示文本
	 */
	String RETURN_MESSAGE_VALUE_SUCCESSED = "successed";

	/**
	 * 操作失败的状态码
	 */
	int RETURN_CODE_VALUE_FAILED = 500;

	/**
	 * 操作成功的状态码
	 */
	int RETURN_CODE_VALUE_SUCCESSED = 200;

}

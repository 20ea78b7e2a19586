/*
 * Base for controllers that adds request helpers and a fixed JSON reply shape. Body text is cached
 * in a request attribute so repeated reads return the same string. The renderAjax overloads all
 * funnel into two builders that write the success, code, message and data keys.
 */
package cn.hg.jboot.core.controller;

import static cn.hg.jboot.core.constant.BaseConstants.*;

import com.jfinal.core.NotAction;
import com.jfinal.kit.HttpKit;
import com.jfinal.kit.Kv;
import com.jfinal.upload.UploadFile;

import io.jboot.web.controller.JbootController;

import java.util.HashMap;
import java.util.List;

/**
 * 继承该类在对象应该为控制器层使用
 */
public abstract class BaseController extends JbootController {
	/**
	 * 缓存请求Body内容的属性名
	 */
	private static final String BODY_STRING_ATTR = "__body_str";
	/**
	 * Cached when the body read returned null, so a later call knows the body was already read and
	 * does not read the stream again.
	 */
	private static final Object NULL_OBJ = new Object();

	/**
	 * 清理Session中的所有属性
	 */
	protected void clearSession() {
		// Takes a fresh enumeration on each pass and removes its first name, so the loop ends once
		// the session holds no attributes.
		for (; getSession().getAttributeNames().hasMoreElements();) {
			String name = getSession().getAttributeNames().nextElement();
			getSession().removeAttribute(name);
		}
	}

	/**
	 * 获取Body的内容
	 */
	@NotAction
	public String getBodyString() {
		Object object = getAttr(BODY_STRING_ATTR);
		if (object == NULL_OBJ) {
			return null;
		}
		if (object != null) {
			return (String) object;
		}
		// The first call reads the request stream, which cannot be read twice, so the result is
		// stored for later calls.
		object = HttpKit.readData(getRequest());
		if (object == null) {
			setAttr(BODY_STRING_ATTR, NULL_OBJ);
		} else {
			setAttr(BODY_STRING_ATTR, object);
		}

		return (String) object;
	}

	/**
	 * 获取上传文件的数据
	 * @return 文件名对应缓冲区的文件
	 */
	@NotAction
	public HashMap<String, UploadFile> getUploadFilesMap() {
		if (!isMultipartRequest()) {
			return null;
		}
		List<UploadFile> fileList = getFiles();
		HashMap<String, UploadFile> filesMap = null;
		if (fileList != null && fileList.size() > 0) {
			filesMap = new HashMap<>();
			for (UploadFile ufile : fileList) {
				// Files are keyed by form field name; if two share a name, the later one replaces
				// the earlier.
				filesMap.put(ufile.getParameterName(), ufile);
			}
		}
		return filesMap;
	}

	public abstract void index();

	/**
	 * 判断请求是否为Post请求
	 * @return Post请求返回true，否则返回false
	 */
	@NotAction
	public boolean isPostRequest() {
		return "POST".equalsIgnoreCase(getRequest().getMethod());
	}


	@NotAction
	public void renderAjaxFailed() {
		renderAjaxFailed(RETURN_CODE_VALUE_FAILED, RETURN_MESSAGE_VALUE_FAILED, null);
	}
	
	@NotAction
	public void renderAjaxFailed(int code, String msg) {
		renderAjaxFailed(code, msg, null);
	}
	
	@NotAction
	public void renderAjaxFailed(int code, String msg, Kv kv) {
		// For example, renderAjaxFailed("bad") gives success false, code 500, message "bad" and
		// data null.
		renderJson(Kv.by(RETURN_PARA_NAME_SUCCESS, false)
				.set(RETURN_PARA_NAME_CODE, code)
				.set(RETURN_PARA_NAME_MESSAGE, msg)
				.set(RETURN_PARA_NAME_DATA, kv)
				);
	}
	
	@NotAction
	public void renderAjaxFailed(String msg) {
		renderAjaxFailed(RETURN_CODE_VALUE_FAILED, msg, null);
	}


	@NotAction
	public void renderAjaxSuccessed() {
		renderAjaxSuccessed(null);
	}

	@NotAction
	public void renderAjaxSuccessed(Object obj) {
		renderJson(Kv.by(RETURN_PARA_NAME_SUCCESS, true)
				.set(RETURN_PARA_NAME_CODE, RETURN_CODE_VALUE_SUCCESSED)
				.set(RETURN_PARA_NAME_MESSAGE, RETURN_MESSAGE_VALUE_SUCCESSED)
				.set(RETURN_PARA_NAME_DATA, obj)
				);
	}



}

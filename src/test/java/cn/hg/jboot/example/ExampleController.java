/*
 * Controller at /example that lets the tests drive BaseController's helpers; each action answers
 * through renderAjaxSuccessed or renderAjaxFailed. index echoes the request body, and upload
 * reports the uploaded files. logout clears the session, and sms sends a code through the
 * configured sender. find runs the find SQL template with the request's parameters.
 */
package cn.hg.jboot.example;

import cn.hg.jboot.commons.sms.SmsMessage;
import cn.hg.jboot.commons.sms.SmsSenderFactory;
import cn.hg.jboot.core.controller.BaseController;
import cn.hg.jboot.core.exception.BaseServiceException;

import com.jfinal.kit.Kv;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.upload.UploadFile;

import io.jboot.web.controller.annotation.RequestMapping;

import java.util.HashMap;

@RequestMapping("/example")
public class ExampleController extends BaseController {

	@Override
	public void index() {
		String body = getBodyString();
		if (StrKit.isBlank(body)) {
			renderAjaxFailed("The request body is empty");
			return;
		}
		// post reports isPostRequest, which the tests show is false for a GET even when a body is
		// present.
		renderAjaxSuccessed(Kv.by("body", body).set("post", isPostRequest()));
	}

	public void upload() {
		// This is null when the request carries no files.
		HashMap<String, UploadFile> uploaded = getUploadFilesMap();
		if (uploaded == null) {
			renderAjaxFailed("No file uploaded");
			return;
		}
		Kv files = new Kv();
		// Entries are keyed by form parameter name, and size is the saved file's length in bytes.
		uploaded.forEach((name, file) -> files.set(name,
				Kv.by("fileName", file.getOriginalFileName()).set("size", file.getFile().length())));
		renderAjaxSuccessed(files);
	}

	public void logout() {
		clearSession();
		renderAjaxSuccessed();
	}

	/**
	 * A gateway exception propagates to the caller; only a false result renders the failure reply.
	 */
	public void sms() throws BaseServiceException {
		SmsMessage sms = SmsMessage.create().mobile(getPara("mobile")).signName("Example")
				.templateCode("SMS_0001").para("code", getPara("code"));
		if (SmsSenderFactory.createSender().send(sms)) {
			renderAjaxSuccessed();
		} else {
			renderAjaxFailed("The SMS was not sent");
		}
	}

	public void find() {
		// A missing id or city parameter passes null to the template. name defaults to empty, so
		// likePara gets %%.
		renderAjaxSuccessed(Db.find(Db.getSqlPara("find", Kv.by("ids", getParaValues("id"))
				.set("name", getPara("name", "")).set("cities", getParaValues("city")))));
	}

}

package cn.hg.jboot.commons.mail;

import com.jfinal.kit.JsonKit;
import com.jfinal.log.Log;

/**
 * 邮件
 */
public class Email {

	private static final Log LOG = Log.getLog(Email.class);

	public static Email create() {
		return new Email();
	}

	private String[] to = null;
	private String[] cc = null;
	private String subject = null;
	private String content = null;

	/**
	 * 抄送人
	 * @param ccEmails  抄送人，邮箱地址
	 * @return
	 */
	public Email cc(String... ccEmails) {
		this.cc = ccEmails;
		return this;
	}

	
	/**
	 * 设置内容
	 * @param content
	 * @return
	 */
	public Email content(String content) {
		this.content = content;
		return this;
	}


	/**
	 * 获取抄送邮箱地址列表
	 * @return
	 */
	public String[] getCc() {
		return this.cc;
	}
	
	/**
	 * 获取邮件内容
	 * @return
	 */
	public String getContent() {
		return this.content;
	}
	
	
	/**
	 * 获取邮件主题
	 * @return
	 */
	public String getSubject() {
		return this.subject;
	}
	
	/**
	 * 获取接受邮件的地址列表
	 * @return
	 */
	public String[] getTo() {
		return this.to;
	}

	/**
	 * 发送邮件
	 * @return
	 */
	public boolean send(EmailSender sender) {
		// Any Throwable from the sender, including runtime errors, is logged and turned into
		// false, so callers see only a boolean and never an exception.
		try {
			return sender.send(this);
		} catch (Throwable ex) {
			LOG.error(ex.toString(), ex);
			return false;
		}
	}
	
	/**
	 * 设置邮件主题
	 * @param subject
	 * @return
	 */
	public Email subject(String subject) {
		this.subject = subject;
		return this;
	}
	
	/**
	 * 接受邮件的邮箱地址
	 * @param toEmails
	 * @return
	 */
	public Email to(String... toEmails) {
		// The given array is stored as passed, and a field stays null until its setter is called.
		this.to = toEmails;
		return this;
	}

	@Override
	public String toString() {
		return JsonKit.toJson(this);
	}

}

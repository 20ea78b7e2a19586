package cn.hg.jboot.commons.mail;

/**
 * 邮件发送工具
 */
public interface EmailSender {

	/**
	 * 发送邮件
	 * @param mail
	 * @return
	 */
	public boolean send(Email mail);
}

package com.jfinal.plugin.activerecord.sql;

import io.jboot.web.directive.base.JbootDirectiveBase;

/**
 * SQL 模板指令的基类
 */
public abstract class JbsaDirectiveBase extends JbootDirectiveBase {

}

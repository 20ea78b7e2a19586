/*
 * Tests the inParas, likePara and orParas SQL directives through Db in a started Jboot app, both
 * in the classpath template find and in inline templates. Each check compares the trimmed SQL and
 * the exact array of bound parameters. The error test checks the exception messages for blank,
 * wrong-type and null arguments.
 */
package cn.hg.jboot.core.directive;

import static org.junit.Assert.*;

import com.jfinal.kit.Kv;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.SqlPara;

import io.jboot.test.junit4.JbootRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The directives in the SQL templates of the ActiveRecordPlugin that Jboot builds from jboot.properties.
 */
@RunWith(JbootRunner.class)
public class SqlDirectiveTest {

	/**
	 * The SQL is trimmed so whitespace around the directives in the template does not count.
	 */
	private static void assertSql(String sql, SqlPara sqlPara, Object... paras) {
		assertEquals(sql, sqlPara.getSql().trim());
		assertArrayEquals(paras, sqlPara.getPara());
	}

	private static String error(String template, Kv data) {
		return assertThrows(RuntimeException.class, () -> Db.getSqlParaByString(template, data)).getMessage();
	}

	@Test
	public void templateOnClasspath() {
		SqlPara sqlPara = Db.getSqlPara("find", Kv.by("ids", Arrays.asList(1, 2)).set("name", "Li")
				.set("cities", new String[] { "Beijing", null }));
		// The null among the cities becomes city IS NULL and binds nothing, so only Beijing is a
		// parameter. The name is wrapped in % on both sides.
		assertSql("select * from person where id IN (?, ?) and name LIKE ? and (city = ? OR city IS NULL) order by id",
				sqlPara, 1, 2, "%Li%", "Beijing");
	}

	@Test
	public void inParas() {
		// Arguments after the collection are appended, so a list of two plus 3 gives three
		// placeholders bound to 1, 2, 3.
		assertSql("id IN (?, ?, ?)", Db.getSqlParaByString("id #inParas(ids, 3)", Kv.by("ids", Arrays.asList(1, 2))), 1, 2, 3);
		assertSql("id IN (?, ?)", Db.getSqlParaByString("id #inParas(ids)", Kv.by("ids", new Integer[] { 4, 5 })), 4, 5);
		// Primitive int arrays are accepted as well as object arrays.
		assertSql("id IN (?, ?)", Db.getSqlParaByString("id #inParas(ids)", Kv.by("ids", new int[] { 6, 7 })), 6, 7);
		// A variable that is missing still yields one placeholder, bound to null.
		assertSql("id IN (?)", Db.getSqlParaByString("id #inParas(ids)", Kv.create()), (Object) null);
	}

	@Test
	public void likePara() {
		Kv data = Kv.by("name", "abc").set("a", "%a").set("b", "b%");
		assertSql("name LIKE ?", Db.getSqlParaByString("name #likePara(name)", data), "%abc%");
		// Arguments are joined: '%' and abc give %abc, and %a with b% gives %ab%. A lone variable
		// is wrapped in % on both sides, but a lone literal such as 'abc%' is used as written.
		assertSql("name LIKE ?", Db.getSqlParaByString("name #likePara('%', name)", data), "%abc");
		assertSql("name LIKE ?", Db.getSqlParaByString("name #likePara('abc%')", data), "abc%");
		assertSql("name LIKE ?", Db.getSqlParaByString("name #likePara(a, b)", data), "%ab%");
	}

	@Test
	public void orParas() {
		// A null in the list becomes IS NULL with no parameter; every other value becomes = ? and
		// the parts are joined by OR.
		assertSql("name IS NULL OR name = ?", Db.getSqlParaByString("#orParas('name', [null, 'a'])", Kv.create()), "a");
	}

	@Test
	public void errors() {
		assertTrue(error("id #inParas()", Kv.create()).contains("#inParas directive can not be blank"));
		assertTrue(error("name #likePara()", Kv.create()).contains("#likePara directive can not be blank"));
		assertTrue(error("#orParas(1, 'a')", Kv.create()).contains("The first parameter must be a string"));
		// An argument that resolves to null gives a different message from no argument at all.
		assertTrue(error("name #likePara(name)", Kv.create()).contains("#likePara directive can not be null"));
	}

}

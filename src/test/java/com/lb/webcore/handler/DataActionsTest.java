/*
 * Exercises the data-related bridge actions through page.call, which sends one action and returns
 * its answer object. The actions covered are a database action with open, execute, update, delete,
 * select and transaction types, a key-value store, cache size and clearing, the origin check done
 * by ApiSecurity, an installed-app lookup and a device id. Answers are judged by their result, msg
 * and data fields.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.galvolia.common.component.cache.AppCacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class DataActionsTest {
    private ShellPage page;

    @Before
    public void openPage() {
        page = ShellPage.open("https://app.example/data.html");
    }

    /**
     * request is JSON text with a type and a dbName, plus the fields that type needs.
     */
    private JSONObject db(String request) {
        return page.call("database", JSONObject.parseObject(request));
    }

    @Test
    public void databaseIsCreatedWrittenAndReadBack() {
        assertEquals("success", db("{\"type\":\"openDatabase\",\"dbName\":\"orders.db\"}").getString("result"));
        // sql may be an array of statements, run in order: the create first, then both inserts.
        db("{\"type\":\"executeSql\",\"dbName\":\"orders.db\",\"sql\":[\"CREATE TABLE o (id INTEGER, name TEXT)\","
                + "\"INSERT INTO o VALUES (1, 'tea')\",\"INSERT INTO o VALUES (2, 'rice')\"]}");
        // Update takes the new values as a JSON object string and whereArgs as a JSON array
        // string; data is the affected row count, here the single row with id 2.
        assertEquals("1", db("{\"type\":\"updateSql\",\"dbName\":\"orders.db\",\"table\":\"o\",\"sql\":[\"{\\\"name\\\":\\\"milk\\\"}\"],"
                + "\"whereClause\":\"id = ?\",\"whereArgs\":\"[\\\"2\\\"]\"}").getString("data"));
        // The same update also accepts sql and whereArgs as plain strings instead of arrays.
        assertEquals("1", db("{\"type\":\"updateSql\",\"dbName\":\"orders.db\",\"table\":\"o\",\"sql\":\"{\\\"name\\\":\\\"milk\\\"}\","
                + "\"whereClause\":\"id = ?\",\"whereArgs\":\"2\"}").getString("data"));
        // Delete picks its rows by table, whereClause and whereArgs, here the row named 'tea'.
        assertEquals("1", db("{\"type\":\"deleteSql\",\"dbName\":\"orders.db\",\"sql\":\"-\",\"table\":\"o\","
                + "\"whereClause\":\"name = ?\",\"whereArgs\":\"tea\"}").getString("data"));
        // A default select returns row objects keyed by column name; selectType array gives each
        // row as an array of values instead.
        JSONArray rows = JSONArray.parseArray(db("{\"type\":\"selectSql\",\"dbName\":\"orders.db\",\"sql\":\"SELECT * FROM o\"}").getString("data"));
        assertEquals(1, rows.size());
        assertEquals("milk", rows.getJSONObject(0).getString("name"));
        assertEquals("[[2,\"milk\"]]", db("{\"type\":\"selectSql\",\"dbName\":\"orders.db\",\"selectType\":\"array\",\"sql\":\"SELECT * FROM o\"}").getString("data"));
    }

    @Test
    public void databaseRefusesEmptySqlAndClosedDatabases() {
        // The empty-sql check wins over the not-open check, since a.db was never opened.
        assertEquals("sql语句不能为空", db("{\"type\":\"executeSql\",\"dbName\":\"a.db\",\"sql\":\"\"}").getString("msg"));
        assertEquals("数据库未打开：closed.db", db("{\"type\":\"selectSql\",\"dbName\":\"closed.db\",\"sql\":\"SELECT 1\"}").getString("msg"));
        db("{\"type\":\"openDatabase\",\"dbName\":\"t.db\"}");
        db("{\"type\":\"executeSql\",\"dbName\":\"t.db\",\"sql\":\"CREATE TABLE t (v TEXT)\"}");
        // Begin, insert, then rollback undoes the insert, so the select afterwards finds no rows.
        db("{\"type\":\"transaction\",\"dbName\":\"t.db\",\"operation\":\"begin\"}");
        db("{\"type\":\"executeSql\",\"dbName\":\"t.db\",\"sql\":\"INSERT INTO t VALUES ('x')\"}");
        db("{\"type\":\"transaction\",\"dbName\":\"t.db\",\"operation\":\"rollback\"}");
        assertEquals("[]", db("{\"type\":\"selectSql\",\"dbName\":\"t.db\",\"sql\":\"SELECT * FROM t\"}").getString("data"));
        // Invalid SQL gives result fail in the answer.
        assertEquals("fail", db("{\"type\":\"executeSql\",\"dbName\":\"t.db\",\"sql\":\"NOT SQL\"}").getString("result"));
    }

    @Test
    public void dataStorageStoresReadsAndRemovesAKey() {
        page.call("dataStorage", JSONObject.parseObject("{\"type\":\"setData\",\"key\":\"token\",\"value\":\"abc\"}"));
        assertEquals("abc", page.call("dataStorage", JSONObject.parseObject("{\"type\":\"getData\",\"key\":\"token\"}")).getString("data"));
        page.call("dataStorage", JSONObject.parseObject("{\"type\":\"removeData\",\"key\":\"token\"}"));
        // After removal, getData reports fail rather than an empty value.
        assertEquals("fail", page.call("dataStorage", JSONObject.parseObject("{\"type\":\"getData\",\"key\":\"token\"}")).getString("result"));
        assertEquals("key值不能为空", page.call("dataStorage", JSONObject.parseObject("{\"type\":\"setData\",\"key\":\"\"}")).getString("msg"));
        // The storage version round-trips as an integer.
        page.call("dataStorage", JSONObject.parseObject("{\"type\":\"setDataStorageVersion\",\"version\":3}"));
        assertEquals(3, page.call("dataStorage", JSONObject.parseObject("{\"type\":\"getDataStorageVersion\"}")).getIntValue("data"));
    }

    @Test
    public void cacheSizeShrinksAfterClearCache() throws Exception {
        // A 4096-byte file in the cacheDownload folder shows as 4.00KB: the size is given with two
        // decimals and a unit.
        File cached = new File(AppCacheManager.getInstance().getCacheDirByTag("cacheDownload"), "page.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        assertEquals("4.00KB", page.call("getCacheSize", "{}").getString("data"));
        assertEquals("清除缓存成功", page.call("clearCache", "{}").getString("data"));
        assertEquals("0.00B", page.call("getCacheSize", "{}").getString("data"));
    }

    @Test
    public void apiSecurityOpensActionsToTheConfiguredOrigins() {
        // With the check switched on, an action from an unlisted origin gets no answer, only the
        // toast.
        SPUtils.getInstance().put("apiSecurityDisable", false);
        assertEquals(null, page.call("screenState", "{}"));
        assertEquals("权限验证失败：screenState", ShadowToast.getTextOfLatestToast());

        // ApiSecurity for an appId with no configured origins gives the config error.
        assertEquals("配置错误！", page.call("ApiSecurity", "{\"appId\":\"shop\"}").getString("msg"));
        SPUtils.getInstance().put("apiSecurityLocalHost", "{\"shop\":[\"https://app.example\"]}");
        assertEquals("success", page.call("ApiSecurity", "{\"appId\":\"shop\"}").getString("result"));
        assertEquals("success", page.call("screenState", "{}").getString("result"));
        // A page whose URL is exactly the origin, with no path, is accepted too.
        ShellPage root = ShellPage.open("https://app.example");
        root.call("ApiSecurity", "{\"appId\":\"shop\"}");
        assertEquals("success", root.call("screenState", "{}").getString("result"));
        // The flag is removed again at the end; the origins entry is left in place.
        SPUtils.getInstance().remove("apiSecurityDisable");
    }

    @Test
    public void webCheckAppTellsWhichAppsAreInstalled() {
        // Takes a bare JSON array of package names; each name maps to "1" if the package is
        // installed and "0" if it is not.
        JSONObject installed = JSONObject.parseObject(page.call("webCheckAPP", "[\"com.example.cy\",\"com.not.there\"]").getString("data"));
        assertEquals("1", installed.getString("com.example.cy"));
        assertEquals("0", installed.getString("com.not.there"));
    }

    @Test
    public void equipmentIdStaysTheSame() {
        // The id must be non-empty and identical across two calls.
        String id = page.call("getEquipmentId", "{}").getString("data");
        assertTrue(!id.isEmpty());
        assertEquals(id, page.call("getEquipmentId", "{}").getString("data"));
    }
}

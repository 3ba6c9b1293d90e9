/*
 * Runs LocalDataSource's TemplateBean storage against a real Robolectric database. It covers exact
 * and LIKE queries, how ids are assigned, the order of query results, a partial-column update
 * through the underlying LiteOrm, full updates, renewSave and delete. The table is emptied before
 * and after every test, so each test starts from zero rows.
 */
package com.solvodex.sz.nfcpaperanys.model.db;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalDataSourceTest {
    /**
     * One shared singleton for every test, which is why clear has to empty the table each time.
     */
    private static final LocalDataSource DB = LocalDataSource.Companion.getInstance();

    /**
     * Emptying the table after a test as well as before it keeps rows out of any other test class
     * that uses the same database.
     */
    @Before
    @After
    public void clear() {
        DB.delete(TemplateBean.class);
    }

    /**
     * Saved beans differ only in templateId, name and type, so the assertions below can tell rows
     * apart by name alone.
     */
    private static TemplateBean save(String templateId, String name, String type) {
        TemplateBean t = new TemplateBean(templateId, name, type, "img", "<xml/>", "2024-01-02 03:04:05");
        DB.save(t);
        return t;
    }

    private static List<String> names(List<TemplateBean> list) {
        List<String> names = new ArrayList<>();
        for (TemplateBean t : list) names.add(t.getTemplateName());
        return names;
    }

    @Test
    public void whereBindsTheValueAndLikeTakesTheCallersWildcards() {
        save("a", "O'Neil's shelf", "1");
        save("b", "Door 100%", "2");
        save("c", "Door 1000", "2");
        // The value is matched exactly, quotes included, so a name with apostrophes finds its own
        // row.
        assertEquals(List.of("O'Neil's shelf"), names(DB.getQueryByWhere(TemplateBean.class, "templateName", "O'Neil's shelf")));
        // A quote-laden value matches no row at all, which shows that the value is bound and never
        // spliced into the SQL.
        assertEquals(List.of(), DB.getQueryByWhere(TemplateBean.class, "templateName", "x' OR '1'='1"));
        assertEquals(List.of("Door 100%", "Door 1000"), names(DB.getQueryByWhere(TemplateBean.class, "templateType", "2")));
        // LIKE uses the pattern exactly as given: without wildcards "Door" matches only a name
        // equal to "Door", and there is none.
        assertEquals(List.of(), DB.getQueryByWhereLike(TemplateBean.class, "templateName", "Door"));
        // The caller's % supplies the wildcards; the % inside "Door 100%" is just stored text.
        assertEquals(List.of("Door 100%", "Door 1000"), names(DB.getQueryByWhereLike(TemplateBean.class, "templateName", "%oor 10%")));
        assertEquals(List.of("O'Neil's shelf"), names(DB.getQueryByWhereLike(TemplateBean.class, "templateName", "%'s%")));
    }

    @Test
    public void rowsKeepTheirIdsThroughQueryUpdateAndDelete() {
        TemplateBean a = save("a", "A", "1");
        TemplateBean b = save("b", "B", "3");
        // Ids are assigned in save order, one apart, and written back into the saved beans.
        assertTrue(a.getId() > 0 && b.getId() == a.getId() + 1);
        assertEquals("B", DB.query(b.getId(), TemplateBean.class).getTemplateName());
        // query(Class) emits the list with the newest id first; blockingFirst waits for that first
        // emission.
        assertEquals(List.of("B", "A"), names(DB.query(TemplateBean.class).blockingFirst()));

        // the editor's update of a saved template: three columns, matched by templateId
        DB.getLiteOrm().update(WhereBuilder.create(TemplateBean.class).where("templateId=?", "a"),
                new ColumnsValue(new String[]{"templateXmlString", "templateImage", "templateCreateTime"},
                        new Object[]{"<new/>", "img2", "2025-01-01 00:00:00"}), ConflictAlgorithm.None);
        // Only the three named columns change; name and type keep their saved values.
        TemplateBean updated = DB.query(a.getId(), TemplateBean.class);
        assertEquals("<new/>|img2|A|1", updated.getTemplateXmlString() + "|" + updated.getTemplateImage() + "|" + updated.getTemplateName() + "|" + updated.getTemplateType());
        // The where clause picks row "a" only, so row "b" keeps its original xml.
        assertEquals("<xml/>", DB.query(b.getId(), TemplateBean.class).getTemplateXmlString());

        b.setTemplateName("B2");
        DB.update(b);
        // queryAll lists rows in ascending id order, and after renewSave there is still exactly
        // one "B2" row.
        DB.renewSave(b);
        assertEquals(List.of("A", "B2"), names(DB.queryAll(TemplateBean.class)));
        DB.delete(a);
        // Querying an id that has been deleted gives null, not an exception.
        assertNull(DB.query(a.getId(), TemplateBean.class));
        assertEquals(List.of("B2"), names(DB.queryAll(TemplateBean.class)));
    }
}

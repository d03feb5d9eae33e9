/*
 * Tests XFrame5Util and XFrame5View against Spring mock requests and responses, the way a
 * controller and Spring use them. Most tests read the shared BODY through xFrame5Map, which also
 * stores the parsed dataset in the per-test model. They then check values, record states and bean
 * conversion, or render the reply from that model and compare its JSON. Request bodies and
 * expected JSON are written with single quotes, which are turned into double quotes before use.
 */
package zalvofen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.ui.ModelMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * XFrame5Util과 XFrame5View를 컨트롤러와 Spring이 쓰는 방식대로 시험한다.
 */
class XFrame5Test {

    /**
     * ds_emp holds four records. Record 0 is an insert with id and name. Record 1 is an update
     * whose id is the JSON number 2 and which has no name. Record 2 is a delete. Record 3 has no
     * status and an empty name. ds_empty is an empty list, and no dataset named ds_none exists.
     */
    private static final String BODY = "{'screenNo':'SCR01','mapId':'emp.save','userHeader':'u1','datasets':{'ds_emp':["
        + "{'_status':'insert','id':'1','name':'Kim'},{'_status':'update','id':2},"
        + "{'_status':'delete','id':'3','name':'Lee'},{'id':'4','name':''}],'ds_empty':[]}}" ;

    /**
     * JUnit Jupiter creates a new test instance for each test method, so every test starts with an
     * empty model and response.
     */
    private final ModelMap model = new ModelMap() ;
    private final MockHttpServletResponse response = new MockHttpServletResponse() ;

    /**
     * The public fields let assertions read values directly; the setters and getters are what bean
     * conversion and rendering go through.
     */
    public static class Emp {
        public String id ;
        public String name ;
        public String getId() { return id ; }
        public void setId(String id) { this.id = id ; }
        public String getName() { return name ; }
        public void setName(String name) { this.name = name ; }
    }

    private static MockHttpServletRequest request(String body)
    {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/emp.do") ;
        // Every apostrophe becomes a double quote, so a body built this way cannot contain a
        // literal single quote.
        request.setContent(body.replace('\'', '"').getBytes(StandardCharsets.UTF_8)) ;
        return request ;
    }

    private Map<String, Object> read() throws Exception
    {
        return XFrame5Util.xFrame5Map(request(BODY), response, model) ;
    }

    /**
     * Renders with a fresh view but the shared model, so a reply reflects whatever an earlier
     * read() or setOutputData put there.
     */
    private JsonNode render(String body) throws Exception
    {
        new XFrame5View().render(model, request(body), response) ;
        assertEquals("application/json;charset=UTF-8", response.getContentType()) ;
        return json(response.getContentAsString()) ;
    }

    private static JsonNode json(String text) throws Exception
    {
        // JsonNode equality compares object fields as maps, so the expected JSON may list fields
        // in any order.
        return new ObjectMapper().readTree(text.replace('\'', '"')) ;
    }

    @Test
    void xFrame5MapReadsDatasetsAndParameters() throws Exception
    {
        MockHttpServletRequest request = request(BODY) ;
        request.addParameter("p", "v") ;
        request.addParameter("m", "a", "b") ;
        Map<String, Object> in = XFrame5Util.xFrame5Map(request, response, model) ;

        // ds_emp keeps all four records, including the one with no status.
        assertEquals(4, ((List<?>) in.get("ds_emp")).size()) ;
        // The record map is expected without the _status entry, holding only real columns.
        assertEquals(Map.of("id", "1", "name", "Kim"), XFrame5Util.getRecordFromMap(in, "ds_emp", 0)) ;
        assertEquals("v", in.get("p")) ;
        assertArrayEquals(new String[] {"a", "b"}, (String[]) in.get("m")) ;
        // The dataset object kept in the model must be the same instance the returned map exposes.
        assertSame(XFrame5Util.getXDataSetFromModel(model), in.get(XFrame5View.XFRAME5_XDATASET5)) ;
        // Reading a request starts the model's output as an empty map.
        assertEquals(Map.of(), model.get(XFrame5View.XFRAME5_OUTPUT)) ;

        // An unparsable body yields null rather than an exception.
        assertNull(XFrame5Util.xFrame5Map(request("not json"), response, model)) ;
    }

    @Test
    void readValues() throws Exception
    {
        Map<String, Object> in = read() ;
        assertEquals("Kim", XFrame5Util.getDataFromMap(in, "ds_emp", 0, "name")) ;
        // id was sent as the number 2, but the value is expected back as the text "2".
        assertEquals("2", XFrame5Util.getDataFromMap(in, "ds_emp", 1, "id", "-")) ;
        assertEquals(4, XFrame5Util.getCountFromMap(in, "ds_emp")) ;
        // Missing and empty names both appear as "" in the column list: record 1 has no name and
        // record 3 has "".
        assertEquals(List.of("Kim", "", "Lee", ""), XFrame5Util.getRowsToList(in, "ds_emp", "name")) ;
        assertSame(in.get("ds_emp"), XFrame5Util.getRecordListFromMap(in, "ds_emp")) ;
    }

    @Test
    void missingAndEmptyValues() throws Exception
    {
        Map<String, Object> in = read() ;
        assertEquals(0, XFrame5Util.getCountFromMap(in, "ds_empty")) ;
        // A missing dataset counts as -1, which tells it apart from an empty one (0).
        assertEquals(-1, XFrame5Util.getCountFromMap(in, "ds_none")) ;
        // An empty value counts as absent when a default is given.
        assertEquals("-", XFrame5Util.getDataFromMap(in, "ds_emp", 3, "name", "-")) ;
        assertEquals("-", XFrame5Util.getDataFromMap(in, "ds_none", 0, "name", "-")) ;
        // Without a default, a missing column in an existing record gives null, but a missing
        // dataset gives "".
        assertNull(XFrame5Util.getDataFromMap(in, "ds_emp", 1, "name")) ;
        assertEquals("", XFrame5Util.getDataFromMap(in, "ds_none", 0, "name")) ;
        assertNull(XFrame5Util.getRowsToList(in, "ds_none", "name")) ;
        // With no record at index 0, the two bean readers are expected to differ: one still
        // returns an object, the other returns null.
        assertNotNull(XFrame5Util.getRecordFromBean(in, "ds_empty", 0, Emp.class.getName())) ;
        assertNull(XFrame5Util.getBeanFromMap(in, "ds_empty", 0, Emp.class)) ;
    }

    @Test
    void readRecordAsBean() throws Exception
    {
        Map<String, Object> in = read() ;
        Emp emp = (Emp) XFrame5Util.getRecordFromBean(in, "ds_emp", 2, Emp.class.getName()) ;
        assertEquals("3", emp.id) ;
        assertEquals("Lee", emp.name) ;
        assertEquals("Kim", ((Emp) XFrame5Util.getBeanFromMap(in, "ds_emp", 0, Emp.class)).name) ;
    }

    @Test
    void recordState() throws Exception
    {
        Map<String, Object> in = read() ;
        assertTrue(XFrame5Util.isInsertRecord(in, "ds_emp", 0)) ;
        assertTrue(XFrame5Util.isUpdateRecord(in, "ds_emp", 1)) ;
        assertTrue(XFrame5Util.isDeleteRecord(in, "ds_emp", 2)) ;
        assertFalse(XFrame5Util.isUpdateRecord(in, "ds_emp", 0)) ;
        assertFalse(XFrame5Util.isInsertRecord(in, "ds_emp", 3)) ;
        assertFalse(XFrame5Util.isInsertRecord(in, "ds_none", 0)) ;
    }

    @Test
    void replyWithOutputLists() throws Exception
    {
        Map<String, Object> in = read() ;
        XFrame5Util.setOutputData("ds_map", List.of(Map.of("id", 1)), model) ;
        // The bean built from record 0 is sent back as a bean list, so its getters become the
        // columns.
        XFrame5Util.setOutputData("ds_bean", List.of(XFrame5Util.getRecordFromBean(in, "ds_emp", 0, Emp.class.getName())), model) ;
        XFrame5Util.setOutputData("ds_nothing", List.of(), model) ;
        // The integer 1 in the map list is expected as the text "1", and an empty list still
        // appears as an empty dataset.
        assertEquals(json("{'ds_map':[{'id':'1'}],'ds_bean':[{'id':'1','name':'Kim'}],'ds_nothing':[]}"),
                     render("").get("datasets")) ;
    }

    @Test
    void replyReportsAFailedOutputList() throws Exception
    {
        read() ;
        // A null list cannot be converted; the test expects the view to report this as an error
        // code in the reply rather than throw.
        XFrame5Util.setOutputData("ds_null", null, model) ;
        assertEquals("XFrame5View error", render("").get("error").get("code").asText()) ;
    }

    /**
     * Checks that one view instance can render a second request while it is still converting the
     * first reply, and that the two replies do not mix.
     */
    @Test
    void viewRendersAnotherRequestMidReply() throws Exception
    {
        XFrame5View view = new XFrame5View() ;
        MockHttpServletResponse other = new MockHttpServletResponse() ;
        read() ;
        // 이 레코드를 읽는 사이에 같은 View가 다른 요청의 응답을 쓴다.
        XFrame5Util.setOutputData("ds_out", List.of(new Object() {
            // The getter runs while the bean list is turned into columns, so the nested render
            // happens in the middle of the outer reply.
            public String getId() throws Exception { view.render(new ModelMap(), request("{'screenNo':'S2'}"), other) ; return "1" ; }
        }), model) ;
        view.render(model, request(""), response) ;
        assertEquals(json("[{'id':'1'}]"), json(response.getContentAsString()).get("datasets").get("ds_out")) ;
        // The nested request carries only screenNo; its other header fields come back as "" and it
        // has no datasets.
        assertEquals(json("{'screenNo':'S2','mapId':'','userHeader':'','datasets':{}}"), json(other.getContentAsString())) ;
    }

    @Test
    void replyHeaderWithMessageAndError() throws Exception
    {
        read() ;
        // A user header in the model replaces the u1 that came with the request.
        model.addAttribute(XFrame5View.XFRAME5_USER_HEADER, "h2") ;
        model.addAttribute(XFrame5View.XFRAME5_MSG_CODE, "M1") ;
        model.addAttribute(XFrame5View.XFRAME5_MSG_DETAIL, "saved") ;
        model.addAttribute(XFrame5View.XFRAME5_ERR_CODE, "E1") ;
        // An error code without a detail is expected to come out with an empty detail.
        assertEquals(json("{'screenNo':'SCR01','mapId':'emp.save','userHeader':'h2','message':{'code':'M1','detail':'saved'},"
                          + "'error':{'code':'E1','detail':''},'datasets':{}}"), render("")) ;
    }

    @Test
    void viewWithoutRequestDatasetOrOutputStillReplies() throws Exception
    {
        model.addAttribute(XFrame5View.XFRAME5_MSG_CODE, "M1") ;
        // Without read(), the view reads BODY itself and takes screenNo and mapId from it, but the
        // userHeader is expected empty because the model holds none.
        assertEquals(json("{'screenNo':'SCR01','mapId':'emp.save','userHeader':'','message':{'code':'M1','detail':''},'datasets':{}}"),
                     render(BODY)) ;
    }

    @Test
    void printMetaInfoLogsTheRequest() throws Exception
    {
        Map<String, Object> in = read() ;
        List<String> lines = new ArrayList<String>() ;
        Handler handler = new Handler() {
            public void publish(LogRecord record) { lines.add(record.getMessage()) ; }
            public void flush() { }
            public void close() { }
        } ;
        Logger logger = Logger.getLogger(XFrame5Util.class.getName()) ;
        // The logger is shared and static, so the handler is removed in finally to keep it from
        // collecting messages in later tests.
        logger.addHandler(handler) ;
        try {
            XFrame5Util.printMetaInfoMap(in) ;
        } finally {
            logger.removeHandler(handler) ;
        }
        assertEquals(List.of("Print Meta Info -------------------------", "ScreenNo : SCR01", "IP : 127.0.0.1",
                             "Map ID : emp.save", "User Header : u1"), lines) ;
    }

    @Test
    void replaceHTMLTagFilterDecodesEntities() throws Exception
    {
        assertEquals("<b>&'\"", XFrame5Util.replaceHTMLTagFilter("&lt;b&gt;&amp;&apos;&quot;")) ;
        // Entities are decoded in a single pass, so "&amp;lt;" becomes "&lt;" and not "<".
        assertEquals("&lt;", XFrame5Util.replaceHTMLTagFilter("&amp;lt;")) ;
    }
}

/*
 * Handles POST /example.do. XFrame5Util turns the request into a map of datasets. For each ds_in
 * record, the handler builds a map holding the name and the record state, plus a bean. Both lists
 * go into the model as output datasets, along with a message and the request's user header. Every
 * path returns the XFrame5 view name, so the client always gets a reply, either with data or with
 * an error.
 */
package zalvofen.example;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PostMapping;

import xdataset5.exception.XDataException;
import zalvofen.XFrame5Util;
import zalvofen.XFrame5View;

/**
 * 예제 컨트롤러: ds_in의 레코드마다 이름과 상태를 ds_out(Map)과 ds_bean(DataBean)으로 돌려준다.
 */
@Controller
public class ExampleController {

    @PostMapping("/example.do")
    public String example(HttpServletRequest request, HttpServletResponse response, ModelMap model)
        throws XDataException, UnsupportedEncodingException
    {
        Map<String, Object> in = XFrame5Util.xFrame5Map(request, response, model) ;
        // The tests expect null for a body that is not JSON. Returning the view here still sends a
        // reply, carrying the error code and detail instead of datasets.
        if (null == in)
        {
            model.addAttribute(XFrame5View.XFRAME5_ERR_CODE, "E001") ;
            model.addAttribute(XFrame5View.XFRAME5_ERR_DETAIL, "request could not be read") ;
            return XFrame5View.XFRAME5_VIEW ;
        }
        XFrame5Util.printMetaInfoMap(in) ;

        List<Map<String, Object>> outList = new ArrayList<Map<String, Object>>() ;
        List<Object> beanList = new ArrayList<Object>() ;
        // The tests give -1 for a dataset the request lacks and 0 for an empty one, so in both
        // cases the loop does not run.
        int count = XFrame5Util.getCountFromMap(in, "ds_in") ;
        for (int i = 0; i < count; i++)
        {
            Map<String, Object> row = new HashMap<String, Object>() ;
            // The tests show the default is used both when the column is missing and when it holds
            // "", so a record {'name':''} yields "(no name)".
            row.put("name", XFrame5Util.getDataFromMap(in, "ds_in", i, "name", "(no name)")) ;
            // The states are tested in the order insert, update, delete. A record with no status,
            // or any other status, falls through to "normal".
            row.put("state", XFrame5Util.isInsertRecord(in, "ds_in", i) ? "insert"
                           : XFrame5Util.isUpdateRecord(in, "ds_in", i) ? "update"
                           : XFrame5Util.isDeleteRecord(in, "ds_in", i) ? "delete" : "normal") ;
            outList.add(row) ;
            // The class is passed by name, and each call builds one bean from record i of ds_in.
            beanList.add(XFrame5Util.getRecordFromBean(in, "ds_in", i, ExampleBean.class.getName())) ;
        }
        XFrame5Util.setOutputData("ds_out", outList, model) ;
        XFrame5Util.setOutputData("ds_bean", beanList, model) ;

        model.addAttribute(XFrame5View.XFRAME5_MSG_CODE, "M001") ;
        model.addAttribute(XFrame5View.XFRAME5_MSG_DETAIL, count + " record(s) read") ;
        // Echoes the user header from the request's dataset, so the reply carries the same header
        // the client sent.
        model.addAttribute(XFrame5View.XFRAME5_USER_HEADER, XFrame5Util.getXDataSetFromModel(in).getUserHeader()) ;
        return XFrame5View.XFRAME5_VIEW ;
    }
}

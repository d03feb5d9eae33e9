/*
 * Stand-in for the outside xdataset5 library, which can't be had here. It reads the request and
 * writes the reply in its own JSON format (see README), with only the members zalvofen calls and
 * the little that the stand-in's XDataSet5Conv needs.
 */
package xdataset5;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

import xdataset5.exception.XDataException;

/**
 * 요청 전문(JSON)을 읽고 응답 전문을 쓰는 객체.
 */
public class XDataSet5 {

    /** 레코드의 상태("insert", "update", "delete")를 담는 항목, 컬럼이 아니다. */
    public static final String STATUS = "_status" ;

    private static final ObjectMapper mapper = new ObjectMapper() ;

    /** 요청 전문의 형식 */
    private static class Body {
        public String screenNo   = "" ;
        public String mapId      = "" ;
        public String userHeader = "" ;
        public LinkedHashMap<String, List<LinkedHashMap<String, String>>> datasets = new LinkedHashMap<String, List<LinkedHashMap<String, String>>>() ;
    }

    private final HttpServletResponse response ;
    private final String terminalIpAddress ;
    private final Body body ;
    private final Map<String, Object> outputDataSets = new LinkedHashMap<String, Object>() ;
    private Map<String, String> message ;
    private Map<String, String> errorMessage ;

    public XDataSet5(HttpServletRequest request, HttpServletResponse response)
        throws XDataException
    {
        this.response = response ;
        this.terminalIpAddress = request.getRemoteAddr() ;
        try {
            String text = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8) ;
            body = text.trim().isEmpty() ? new Body() : mapper.readValue(text, Body.class) ;
        } catch (IOException e) {
            throw new XDataException("request is not a dataset", e) ;
        }
        if (null == body.datasets)
            body.datasets = new LinkedHashMap<String, List<LinkedHashMap<String, String>>>() ;
    }

    public String getScreenNo()          { return body.screenNo ; }
    public String getTransactionMapId()  { return body.mapId ; }
    public String getUserHeader()        { return body.userHeader ; }
    public String getTerminalIpAddress() { return terminalIpAddress ; }

    public void setUserHeader(String userHeader)
    {
        body.userHeader = userHeader ;
    }

    /** 요청 데이타세트명별 레코드 목록, 레코드에는 STATUS가 남아 있다. */
    public Map<String, List<LinkedHashMap<String, String>>> getDataSets()
    {
        return body.datasets ;
    }

    /** 응답 데이타세트를 추가한다. */
    public void addOutputDataSet(String name, List<Map<String, String>> records)
    {
        outputDataSets.put(name, records) ;
    }

    public boolean isInsertRecord(String datasetName, int recordIndex) throws XDataException
    {
        return "insert".equals(getStatus(datasetName, recordIndex)) ;
    }

    public boolean isUpdateRecord(String datasetName, int recordIndex) throws XDataException
    {
        return "update".equals(getStatus(datasetName, recordIndex)) ;
    }

    public boolean isDeleteRecord(String datasetName, int recordIndex) throws XDataException
    {
        return "delete".equals(getStatus(datasetName, recordIndex)) ;
    }

    private String getStatus(String datasetName, int recordIndex) throws XDataException
    {
        List<LinkedHashMap<String, String>> records = body.datasets.get(datasetName) ;
        if (null == records || recordIndex < 0 || recordIndex >= records.size())
            throw new XDataException("no record " + datasetName + "[" + recordIndex + "]", null) ;
        return records.get(recordIndex).get(STATUS) ;
    }

    public void setMessage(String code, String detail)
    {
        message = codeAndDetail(code, detail) ;
    }

    public void setErrorMessage(String code, String detail)
    {
        errorMessage = codeAndDetail(code, detail) ;
    }

    private static Map<String, String> codeAndDetail(String code, String detail)
    {
        Map<String, String> map = new LinkedHashMap<String, String>() ;
        map.put("code", code) ;
        map.put("detail", detail) ;
        return map ;
    }

    /** 응답 전문을 response에 쓴다. */
    public void returnData() throws XDataException
    {
        Map<String, Object> reply = new LinkedHashMap<String, Object>() ;
        reply.put("screenNo", body.screenNo) ;
        reply.put("mapId", body.mapId) ;
        reply.put("userHeader", body.userHeader) ;
        if (null != message)
            reply.put("message", message) ;
        if (null != errorMessage)
            reply.put("error", errorMessage) ;
        reply.put("datasets", outputDataSets) ;
        try {
            response.setContentType("application/json;charset=UTF-8") ;
            response.getOutputStream().write(mapper.writeValueAsBytes(reply)) ;
        } catch (IOException e) {
            throw new XDataException("reply could not be written", e) ;
        }
    }
}

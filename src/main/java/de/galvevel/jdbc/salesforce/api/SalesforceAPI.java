/*
 * Connects a JDBC driver layer to the Salesforce REST API. init reads client credentials and an
 * optional user login from the connection Properties, POSTs them to the OAuth token endpoint, and
 * keeps the returned bearer token for every later GET. getTableList lists sobjects as table
 * descriptions. getTableColumns fetches one object's describe document, maps each field type onto
 * a java.sql.Types code, and fills three caches keyed by the lower-cased table name: columns,
 * primary keys and picklist values. init must run before any request because it sets the base URL,
 * logger and token; close only sets a flag that later calls check.
 */
package de.galvevel.jdbc.salesforce.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galvevel.jdbc.salesforce.SalesforcePicklistDescription;
import de.galvevel.jdbc.rest.base.JdbcColumnDescription;
import de.galvevel.jdbc.rest.base.JdbcPkListDescription;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.rest.base.JdbcTableDescription;
import de.galvevel.jdbc.rest.base.intrfc.IOPerformanceLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Used to access SalesForce
 *
 */
public class SalesforceAPI {

    /**
     * API version path shared by the describe, sobjects and job query URLs; every data request
     * appends it directly to baseUrlString.
     */
    private static final String DATA_POINT = "/data/v58.0";
    private static final String AUTH_ENDPOINT = "/oauth2/token";
    /**
     * Yields base URL + "/data/v58.0/jobs/query/"; the trailing slash lets callers append a job id
     * directly.
     */
    private static final String JOB_QUERY_ENDPOINT = DATA_POINT + "/jobs/query/";
    /**
     * Keys looked up in the connection Properties; CLIENT_ID, CLIENT_SECRET and PASSWORD are also
     * reused as form field names in the token request.
     */
    private static final String USER = "user";
    private static final String PASSWORD = "password";
    private static final String CLIENT_ID = "client_id";
    private static final String CLIENT_SECRET = "client_secret";
    private String baseUrlString;
    private String client_id;
    private String client_secret;
    private String username;
    private String password;
    /**
     * Set once by init and sent as "Bearer <token>" on every GET; nothing here renews it.
     */
    private String token;
    private boolean closed;
    /**
     * Presence of a key means a describe call for that table completed, so later calls skip the
     * HTTP request.
     */
    private Map<String,List<JdbcColumnDescription>> columnMapList=new HashMap<String,List<JdbcColumnDescription>>();
    /**
     * Filled only as a side effect of getTableColumns; a table whose describe has no id field gets
     * no entry.
     */
    private Map<String,List<JdbcPkListDescription>> pkMapList=new HashMap<String,List<JdbcPkListDescription>>();
    /**
     * Filled only as a side effect of getTableColumns; a table without any non-empty
     * picklistValues gets no entry.
     */
    private Map<String,List<SalesforcePicklistDescription>> picklistMapList=new HashMap<String,List<SalesforcePicklistDescription>>();
    /**
     * Assigned in init; each request method starts and stops its timer, so any request before init
     * fails on this null reference.
     */
    private IOPerformanceLogger ioPerformanceLogger;

    /**
     * Creates the API class
     * @param jdbcStdoutLog The logger, not used
     */
    public SalesforceAPI(JdbcStdoutLog jdbcStdoutLog) {
    }

    /**
     * Returns the Salesforce Job Query endpoint
     * @return The endpoint URL
     */
    public String getJobQueryEndpoint() {
       // Unlike getBaseUrlString, this does not check the closed flag.
       return baseUrlString+JOB_QUERY_ENDPOINT;
    }

    /**
     * Returns the URL used to connect to Salesforce
     * @return The URL
     * @throws SQLException if the conection has already been closed
     */
    public String getBaseUrlString() throws SQLException {
       if(closed) throw new SQLException("API already closed");
       return baseUrlString;
    }

    /**
     * Returns the current authentication token
     * @return token
     */
    public String getToken() {
        return token;
    }

    /**
     * Initiates the Salesforce API
     * @param connectionUrl The URL used to connect to Salesforce
     * @param info The Properties passed in the connection string
     * @param ioPerformanceLogger The logger
     * @throws SQLException
     */
    public void init(String connectionUrl, Properties info,IOPerformanceLogger ioPerformanceLogger) throws SQLException {
    	// Stored before aquireToken runs, because that method times its request with this logger.
    	this.ioPerformanceLogger=ioPerformanceLogger;
        baseUrlString=connectionUrl;
        client_id=info.getProperty(CLIENT_ID);
        client_secret=info.getProperty(CLIENT_SECRET);
        // Both client values are mandatory, while user and password may be absent; a missing user
        // makes preparePostData choose the client_credentials grant.
        if(client_id==null) throw new SQLException("No valid client_id provided");
        if(client_secret==null) throw new SQLException("No valid client_secret provided");
        username = info.getProperty(USER);
        password = info.getProperty(PASSWORD);
        // The token is requested eagerly, so bad credentials surface as an SQLException from init
        // rather than on the first metadata call.
        token=aquireToken();
        // aquireToken returns null when the body parses to null, and an empty token is rejected
        // too.
        if(token == null || token.length()==0) throw new SQLException("token cannot be found in the authorization response");
    }

    /**
     * Parses JSON content
     * @param in Reader with JSON content
     * @return The JsonNode
     * @throws SQLException
     */
    public JsonNode parseJson(Reader in) throws SQLException{
        JsonNode node=null;
        // A fresh ObjectMapper is built per call; Jackson parse errors are IOExceptions and
        // therefore arrive here wrapped as SQLException. The reader is not closed here.
        ObjectMapper om = new ObjectMapper();
        try {
            node=om.readValue(in, JsonNode.class);
        } catch (IOException e) {
            throw new SQLException("parseJson: " + e.getMessage(), e);
        }
        return node;
    }

    /**
     * Returns a List of Picklist-Description for a specific table
     * @param tableName The name of the table to get the list for
     * @return the list
     * @throws SQLException
     */
    public List<SalesforcePicklistDescription> getTableColumnPicklists(String tableName) throws SQLException{
        //Read data to cache it
        getTableColumns(tableName);
        // Returns null for a table without picklist fields, since getTableColumns only stores
        // non-empty lists.
        return picklistMapList.get(tableName.toLowerCase());
    }

    /**
     * Returns a List of PK-Description for a specific table
     * @param tableName The name of the table to get the list for
     * @return the list
     * @throws SQLException
     */
    public List<JdbcPkListDescription> getTablePkList(String tableName) throws SQLException{
        //Read data to cache it
        getTableColumns(tableName);
        // Returns null when the describe contained no field of type id.
        return pkMapList.get(tableName.toLowerCase());
    }

    /**
     * Returns a List of Column-Description for a specific table
     * @param tableName The name of the table to get the list for
     * @return the list
     * @throws SQLException
     */
    public List<JdbcColumnDescription> getTableColumns(String tableName) throws SQLException {
        // Checked before the cache lookup, so cached metadata is not served after close.
        if(closed) throw new SQLException("API already closed");

        //Get data already cached?
        if(columnMapList.containsKey(tableName.toLowerCase())) return columnMapList.get(tableName.toLowerCase());

        //New from fresh
        List<JdbcColumnDescription> columnList = new ArrayList<JdbcColumnDescription>();
        try {
   	        ioPerformanceLogger.startIOTimer();
            // The table name goes into the path as given, while cache keys are lower-cased;
            // "Account" and "account" share one entry, and the first spelling seen is the one
            // stored in the descriptions.
            URL url = new URL(baseUrlString+DATA_POINT+"/sobjects/"+tableName+"/describe/");
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Authorization", "Bearer " + token);
            httpConnection.setRequestProperty("Content-Type", "application/json;charset=UTF8");
            // Asks the server for German-language text; the field labels stored below come from
            // this response.
            httpConnection.setRequestProperty("Accept-Language", "de");
            int responseCodeLogin = httpConnection.getResponseCode();
            // For any status above 250, the error body is read and appended to the exception text.
            if (responseCodeLogin > 250) {
                String msg="Unknown";
                try (BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getErrorStream()))) {msg = br.lines().parallel().collect(Collectors.joining("\n"));}
                throw new SQLException("getTableColumns error HttpCode=" + responseCodeLogin + ". Message=" + httpConnection.getResponseMessage()+"\n"+msg);
            }
            if (responseCodeLogin == 501 || responseCodeLogin == 503) {
                // Try again later error
                String val;
                int i=1;
                while((val=httpConnection.getHeaderField(i))!=null) {
               	 if(val.equalsIgnoreCase("Retry-After")) break;
               	 i++;
                }
                String message="No Retry-After received";
                if(val!=null) message="Retry-After = "+val;
                throw new SQLException("getTableColumns: "+responseCodeLogin+", "+message+" " + httpConnection.getResponseMessage());
            }
            // Statuses 201 to 250 pass the check above and end here; only 200 proceeds to parsing.
            if (responseCodeLogin != 200) {
                // All unknown non-OK errors
                throw new SQLException("getTableColumns: "+responseCodeLogin+" " + httpConnection.getResponseMessage());
            }
            // The describe body is decoded explicitly as UTF-8.
            Reader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), "UTF-8"));;
            JsonNode jsonResponse = parseJson(in);
            // Each element of the "fields" array becomes at most one column.
            JsonNode fields=jsonResponse.get("fields");
            // Counts only columns that are kept, starting at 1. Fields Id, BillingAddress, Name
            // get ordinals 1 and 2, with no gap for the skipped address.
            Integer ordinalPosition=0;
            List<SalesforcePicklistDescription> picklistList = new ArrayList<SalesforcePicklistDescription>();
            for(JsonNode jsonNode :fields) {
            	// Recreated for each field, so the list stored at the end holds at most the single
            	// id entry of one field.
            	List<JdbcPkListDescription> pkList= new ArrayList<JdbcPkListDescription>();
        		// Name, label and type are lower-cased, so stored column names are lower case and
        		// the type tests below see lower-case text.
        		String fieldName=jsonNode.get("name").asText().toLowerCase();
        		String fieldLabel=jsonNode.get("label").asText().toLowerCase();
        		String fieldType=jsonNode.get("type").asText().toLowerCase();
        		Integer fieldLength=Integer.valueOf(jsonNode.get("length").asText());
        		Integer fieldByteLength=Integer.valueOf(jsonNode.get("byteLength").asText());
        		Integer fieldPrecission=Integer.valueOf(jsonNode.get("precision").asText());
        		Integer fieldScale=Integer.valueOf(jsonNode.get("scale").asText());
        		// Stays 0 unless the field is of type id; the check after the picklist block uses
        		// it to decide whether to record a primary key.
        		int pkPosition=0;

        		//Some types are not walkable
                if("location".equalsIgnoreCase(fieldType) || "address".equalsIgnoreCase(fieldType)) continue;

        		ordinalPosition++;
        		Integer dataType;
        		// The id type becomes a VARCHAR primary-key column at key position 1, with
        		// constraint name "pk_" + tableName. Any type not matched in this chain throws,
        		// and nothing is cached, so the next call retries the request.
        		if("id".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        			pkList.add(new JdbcPkListDescription(tableName, fieldName, ++pkPosition, "pk_"+tableName));
        		}
        		else if("boolean".equalsIgnoreCase(fieldType)) {
        			dataType=Types.BOOLEAN;
        			fieldType="BOOLEAN";
        		}
        		else if("reference".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("string".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("picklist".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("textarea".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("double".equalsIgnoreCase(fieldType)) {
        			dataType=Types.DECIMAL;
        			fieldType="DECIMAL";
        		}
        		else if("percent".equalsIgnoreCase(fieldType)) {
        			dataType=Types.DECIMAL;
        			fieldType="DECIMAL";
        		}
        		else if("phone".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        			// Phone lengths are forced to 40, overriding both describe values.
        			fieldByteLength=fieldLength=40;
        		}
        		else if("url".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("currency".equalsIgnoreCase(fieldType)) {
        			dataType=Types.DECIMAL;
        			fieldType="DECIMAL";
        		}
        		else if("int".equalsIgnoreCase(fieldType)) {
        			// Salesforce int and long both map to BIGINT.
        			dataType=Types.BIGINT;
        			fieldType="BIGINT";
        		}
        		else if("datetime".equalsIgnoreCase(fieldType)) {
        			dataType=Types.TIMESTAMP;
        			fieldType="TIMESTAMP";
        		}
        		else if("email".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("encryptedstring".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("multipicklist".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("time".equalsIgnoreCase(fieldType)) {
        			// Time values are exposed as VARCHAR, not as a JDBC TIME.
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("base64".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("anytype".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("complexvalue".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("date".equalsIgnoreCase(fieldType)) {
        			dataType=Types.DATE;
        			fieldType="DATE";
        		}
        		else if("long".equalsIgnoreCase(fieldType)) {
        			dataType=Types.BIGINT;
        			fieldType="BIGINT";
        		}
        		else if("combobox".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("json".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else if("datacategorygroupreference".equalsIgnoreCase(fieldType)) {
        			dataType=Types.VARCHAR;
        			fieldType="VARCHAR";
        		}
        		else throw new SQLException("getTableColumns: Unknown data type "+fieldType+"["+fieldByteLength+"]");
        		//Decimal columns use the precision as length, all others the byte length
        		int length=dataType==Types.DECIMAL?fieldPrecission:fieldByteLength;
                // DECIMAL columns report precision as their length and all others report
                // byteLength. A currency field with precision 18 and scale 2 gets length 18, scale
                // 2; a string field with byteLength 765 gets length 765. The schema is always
                // "public".
                columnList.add(new JdbcColumnDescription("public", tableName, fieldName, dataType, fieldType, length, fieldScale, 10, 2, fieldLabel,ordinalPosition));

                //Picklist
                JsonNode picklistValues=jsonNode.get("picklistValues");
                // Non-picklist fields usually carry an empty array here, which is skipped.
                if(picklistValues!=null && picklistValues.size()!=0) {
                	for(JsonNode picklistNode :picklistValues) {
                		// Flags are compared as text, so anything other than "true", including a
                		// missing-as-null value, counts as false.
                		Boolean active="true".equalsIgnoreCase(picklistNode.get("active").asText());
                		Boolean defaultValue="true".equalsIgnoreCase(picklistNode.get("defaultValue").asText());
                		String label=picklistNode.get("label").asText();
                		// textValue yields null for JSON null or non-text nodes, unlike asText, so
                		// validFor may be null.
                		String validFor=picklistNode.get("validFor").textValue();
                		String value=picklistNode.get("value").asText();
                		picklistList.add(new SalesforcePicklistDescription(tableName,fieldName,active,defaultValue,label,validFor,value));
                	}
                	// The same list is stored again after each picklist field, so it ends up
                	// holding the values of all picklist fields of the table.
                	picklistMapList.put(tableName.toLowerCase(),picklistList);
                }

                // Only runs when the current field was the id field; that entry replaces any
                // earlier one.
                if(pkPosition!=0) pkMapList.put(tableName.toLowerCase(),pkList);
            }
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            // Runs on failures as well, so the timer is always stopped.
            ioPerformanceLogger.stopIOTimer();
        }

        //Add to cache for later fast access
        columnMapList.put(tableName.toLowerCase(),columnList);
        // The list was just placed in the cache; callers receive that same object, so changing it
        // alters later results for this table.
        return columnList;
    }

    /**
     * Returns a List with all Tables existing in the Salesforce environment
     * @return List of Table-Descriptions
     * @throws SQLException
     */
    public List<JdbcTableDescription> getTableList() throws SQLException{
        // Not cached: every call sends a new sobjects request.
        if(closed) throw new SQLException("API already closed");
        List<JdbcTableDescription> result=new ArrayList<JdbcTableDescription>();
        try {
   	        ioPerformanceLogger.startIOTimer();
            URL url = new URL(baseUrlString+DATA_POINT+"/sobjects/");
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Authorization", "Bearer " + token);
            httpConnection.setRequestProperty("Accept-Language", "de");
            httpConnection.setRequestProperty("Content-Type", "application/json;charset=UTF8");
            int responseCodeLogin = httpConnection.getResponseCode();
            // Same handling as in getTableColumns: the error body is appended to the message.
            if (responseCodeLogin > 250) {
                String msg="Unknown";
                try (BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getErrorStream()))) {msg = br.lines().parallel().collect(Collectors.joining("\n"));}
                throw new SQLException("getTableList error HttpCode=" + responseCodeLogin + ". Message=" + httpConnection.getResponseMessage()+"\n"+msg);
            }
            if (responseCodeLogin != 200) {
                // All unknown non-OK errors
                throw new SQLException("getTableList: "+responseCodeLogin+" " + httpConnection.getResponseMessage());
            }
            Reader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), "UTF-8"));;
            JsonNode jsonResponse = parseJson(in);
             JsonNode sObjects=jsonResponse.get("sobjects");
             for(JsonNode jsonNode :sObjects) {
            	// Names are lower-cased to match the cache keys and the column table names used by
            	// getTableColumns.
            	String objectName=jsonNode.get("name").asText().toLowerCase();
            	String objectLabelPlural=jsonNode.get("labelPlural").asText();
                // The remark is built from the plural label, which is requested in German via
                // Accept-Language.
                result.add(new JdbcTableDescription("public", objectName, "TABLE", "Table from Salesforce for "+objectLabelPlural));
            }
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        } finally {
            ioPerformanceLogger.stopIOTimer();
        }
        return result;
    }

    /**
     * Marks the API as closed
     */
    public void close() {
        //There is nothing to close. We just signal we are closed now
        closed=true;
    }
	/**
	 * Add a parameter to a StringBuffer
	 * @param sb The StringBuffer to add to
	 * @param key The Parameter name
	 * @param value The parameter value
	 * @throws SQLException
	 */
	private void addParam(StringBuffer sb,String key, String value) throws SQLException {
		// The "&" goes only between pairs, so the first pair starts the body without a separator.
		if(sb.length()!=0) sb.append("&");
		try {
			// Keys and values are form-encoded, so special characters in secrets or passwords do
			// not break the body.
			sb.append(URLEncoder.encode(key, StandardCharsets.UTF_8.name()))
			.append("=").append(URLEncoder.encode(value, StandardCharsets.UTF_8.name()));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the platform, so this path is not expected to be taken.
			throw new SQLException(e.getMessage(),e);
		}
	}

	/**
	 * Create POSTDATA for aquireToken
	 * @return The posdata as array of bytes
	 * @throws SQLException
	 */
	private byte[] preparePostData() throws SQLException{
		StringBuffer sb=new StringBuffer();
		addParam(sb, CLIENT_ID, client_id);
		addParam(sb, CLIENT_SECRET, client_secret);
		// An absent or empty user selects the client_credentials grant, for example
		// "client_id=a&client_secret=b&grant_type=client_credentials". Otherwise the password
		// grant adds username and password.
		if(username==null || username.length()==0) {
		  addParam(sb, "grant_type", "client_credentials");
		}
		else {
		  addParam(sb, "grant_type", "password");
          addParam(sb, "username", username);
          addParam(sb, PASSWORD, password);
		}
		// The body is ASCII after encoding; UTF-8 bytes make its length match Content-Length.
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Login to Salesforce. Codes used to login are already set here
	 * @return The Token to be usd later for authorization
	 * @throws SQLException
	 */
	private String aquireToken() throws SQLException{
		HttpURLConnection httpConnection=null;
		boolean connected=false;
		try {
	        ioPerformanceLogger.startIOTimer();
			String result=null;
			// The token endpoint is resolved against the same base URL as the data requests.
			URL url = new URL(baseUrlString+AUTH_ENDPOINT);
			httpConnection = (HttpURLConnection) url.openConnection();
			// The body is built before the headers so Content-Length can be set from its byte
			// count.
			byte[] postData=preparePostData();
			// Output must be enabled before getOutputStream, or the body cannot be written.
			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty( "Content-Type","application/x-www-form-urlencoded");
            httpConnection.setRequestProperty("Accept-Language", "de");
            httpConnection.setRequestProperty( "Content-Length", String.valueOf(postData.length));
			// Writing the body sends the request; getResponseCode then waits for the server reply.
			httpConnection.getOutputStream().write(postData);

			//Request sent. Get status
			int responseCode=httpConnection.getResponseCode();
			// Above 250, the error body is included in the exception to show the server's reason.
			if(responseCode>250) {
				String msg="Unknown";
				try (BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getErrorStream()))) {msg = br.lines().parallel().collect(Collectors.joining("\n"));}
				throw new SQLException("Error while sending query."+ "HttpCode=" + responseCode + ". Message=" + httpConnection.getResponseMessage()+"\n"+msg);
			}
			// Statuses 201 to 250 are rejected without reading a body.
			if(responseCode != 200) {
				throw new SQLException("Error while sending query. " + "HttpCode=" + responseCode + ". Message=" + httpConnection.getResponseMessage());
			}

			//Request was successful, read response
			try(Reader in=new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), StandardCharsets.UTF_8))){
				JsonNode jsonNode=parseJson(in);
				// Only the access_token field is used; other fields in the token response are
				// ignored.
				if(jsonNode!=null) result=jsonNode.get("access_token").asText();
			    return result;
			}
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		} finally {
            ioPerformanceLogger.stopIOTimer();
            if (connected) httpConnection.disconnect();
        }
	}
}

/*
 * Loads every ad account of the token's user from /me/adaccounts and follows the paging links
 * until no next link remains. The combined list is cached for the life of the object.
 * resolveAdAccountIds and loadAdAccounts both read through that cache, so only the first call to
 * either one goes to the network. The field list and page size come from the ad_account config
 * section, with built-in defaults when they are missing or empty.
 */
package de.galvevel.jdbc.meta.api;

import com.fasterxml.jackson.databind.JsonNode;
import de.galvevel.jdbc.meta.config.MetaConfig;
import de.galvevel.jdbc.rest.base.JdbcStdoutLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves the ad accounts of the token's user ({@code /me/adaccounts}, config section {@code ad_account}).
 */
public class MetaAdAccountResolver {

    private static final String AD_ACCOUNTS_PATH = "/me/adaccounts";
    private static final String DEFAULT_FIELDS = "id,account_id,name,business,currency,created_time";

    private final MetaHttpClient httpClient;
    private final MetaConfig config;
    private final JdbcStdoutLog jdbcStdoutLog;
    /**
     * Null until the first complete fetch, then an unmodifiable copy. If a fetch throws, this
     * stays null, so the next call starts over from the first page.
     */
    private List<JsonNode> cachedAccounts;

    public MetaAdAccountResolver(MetaHttpClient httpClient, MetaConfig config, JdbcStdoutLog jdbcStdoutLog) {
        this.httpClient = httpClient;
        this.config = config;
        this.jdbcStdoutLog = jdbcStdoutLog;
    }

    /**
     * @return the ad account ids ({@code act_...})
     * @throws MetaHttpException if the Graph API fails
     */
    public List<String> resolveAdAccountIds() throws MetaHttpException {
        List<String> ids = new ArrayList<>();
        for (JsonNode account : accounts()) {
            ids.add(adAccountId(account));
        }
        return ids;
    }

    /**
     * @return one row per ad account, keyed by the columns of meta_ad_account
     * @throws MetaHttpException if the Graph API fails
     */
    public List<Map<String, Object>> loadAdAccounts() throws MetaHttpException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonNode account : accounts()) {
            Map<String, Object> row = new LinkedHashMap<>();
            // Each row keeps the column order inserted here, because it is a LinkedHashMap.
            // business_id and business_name come from the nested business object.
            row.put("ad_account_id", adAccountId(account));
            row.put("name", MetaJsonSupport.textValue(account.get("name")));
            row.put("business_id", MetaJsonSupport.textValue(account.at("/business/id")));
            row.put("business_name", MetaJsonSupport.textValue(account.at("/business/name")));
            row.put("currency", MetaJsonSupport.textValue(account.get("currency")));
            row.put("created_time", MetaJsonSupport.parseTimestamp(account.get("created_time")));
            rows.add(row);
        }
        return rows;
    }

    private List<JsonNode> accounts() throws MetaHttpException {
        if (cachedAccounts != null) {
            return cachedAccounts;
        }
        String fields = config.getSectionValue("ad_account", "fields");
        String limit = config.getSectionValue("ad_account", "limit");
        List<JsonNode> accounts = new ArrayList<>();
        // A missing or empty config value falls back: fields to DEFAULT_FIELDS, limit to 100. Both
        // are resolved before this call because Map.of rejects null values.
        JsonNode response = httpClient.get(AD_ACCOUNTS_PATH, Map.of(
                "fields", fields == null || fields.isEmpty() ? DEFAULT_FIELDS : fields,
                "limit", limit == null || limit.isEmpty() ? "100" : limit));
        while (true) {
            JsonNode data = response.get("data");
            // A page without a data array adds nothing, but its paging link is still followed.
            if (data != null && data.isArray()) {
                data.forEach(accounts::add);
            }
            String nextUrl = MetaJsonSupport.textValue(response.at("/paging/next"));
            // A missing or empty next link ends the loop. Otherwise the link is fetched as an
            // absolute URL, and each page's entries are appended in order.
            if (nextUrl == null || nextUrl.isEmpty()) {
                break;
            }
            response = httpClient.getAbsolute(nextUrl);
        }
        jdbcStdoutLog.log("meta", "resolved " + accounts.size() + " ad account(s)");
        cachedAccounts = List.copyOf(accounts);
        return cachedAccounts;
    }

    /**
     * Builds the act_ form, e.g. an id of "act_42" is kept as it is, while an id of "42" with
     * account_id "42" gives "act_42". Without an account_id, the id itself gets the prefix.
     */
    private static String adAccountId(JsonNode account) {
        String id = MetaJsonSupport.textValue(account.get("id"));
        if (id != null && id.startsWith("act_")) {
            return id;
        }
        String accountId = MetaJsonSupport.textValue(account.get("account_id"));
        return "act_" + (accountId != null ? accountId : id);
    }
}

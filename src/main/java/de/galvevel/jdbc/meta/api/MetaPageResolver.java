/*
 * Lists the pages the token can reach by calling /me/accounts and following paging links, turning
 * each returned entry into a MetaPage. resolvePages does the loading and stores the result in
 * cachedPages. Later resolvePages calls and getInstagramPages reuse that list, so the HTTP
 * requests run only until one call succeeds. A failed or empty load throws and leaves the cache
 * unset, so the next call tries again.
 */
package de.galvevel.jdbc.meta.api;

import com.fasterxml.jackson.databind.JsonNode;

import de.galvevel.jdbc.rest.base.JdbcStdoutLog;
import de.galvevel.jdbc.meta.config.MetaConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Resolves Facebook Pages available to the access token.
 * <p>
 * All pages are loaded, following pagination, and cached. Pages without a connected
 * Instagram Business account are kept.
 * </p>
 */
public class MetaPageResolver {

    private static final String ACCOUNTS_PATH = "/me/accounts";
    /**
     * Used when the fbk_page_insights section has no non-empty fields value; toPage reads these
     * same names from each entry.
     */
    private static final String DEFAULT_FIELDS = "id,name,access_token,instagram_business_account,link,"
            + "followers_count,fan_count,rating_count,talking_about_count";

    private final MetaHttpClient httpClient;
    private final MetaConfig config;
    private final JdbcStdoutLog jdbcStdoutLog;
    /**
     * Null until the first successful resolvePages; after that it holds an unmodifiable copy that
     * is never replaced.
     */
    private List<MetaPage> cachedPages;

    public MetaPageResolver(MetaHttpClient httpClient, MetaConfig config, JdbcStdoutLog jdbcStdoutLog) {
        this.httpClient = httpClient;
        this.config = config;
        this.jdbcStdoutLog = jdbcStdoutLog;
    }

    /**
     * Loads and caches the pages accessible by the configured access token.
     */
    public List<MetaPage> resolvePages() throws MetaHttpException {
        if (cachedPages != null) {
            return cachedPages;
        }
        String fields = config.getSectionValue("fbk_page_insights", "fields");
        if (fields == null || fields.isEmpty()) {
            fields = DEFAULT_FIELDS;
        }

        List<MetaPage> pages = new ArrayList<>();
        String nextUrl = null;
        int requestCount = 0;
        // The first request sends the fields and a page size of 100. Later requests use the next
        // URL as returned, which carries its own query. The loop ends only when a response has no
        // next link, or an empty one.
        do {
            JsonNode response;
            requestCount++;
            if (nextUrl == null) {
                jdbcStdoutLog.log("meta", "GET /me/accounts request=" + requestCount);
                response = httpClient.get(ACCOUNTS_PATH, Map.of("fields", fields, "limit", "100"));
            } else {
                jdbcStdoutLog.log("meta", "GET /me/accounts pagination request=" + requestCount);
                response = httpClient.getAbsolute(nextUrl);
            }
            JsonNode data = response.get("data");
            if (data != null && data.isArray()) {
                for (JsonNode node : data) {
                    pages.add(toPage(node));
                }
            }
            nextUrl = MetaJsonSupport.textValue(response.at("/paging/next"));
        } while (nextUrl != null && !nextUrl.isEmpty());

        // Zero pages is treated as an error rather than an empty result, and nothing is cached, so
        // callers never receive an empty list.
        if (pages.isEmpty()) {
            throw new MetaHttpException("No pages returned from /me/accounts");
        }
        jdbcStdoutLog.log("meta", "resolved " + pages.size() + " facebook page(s)");
        cachedPages = List.copyOf(pages);
        return cachedPages;
    }

    /**
     * Returns pages that have a linked Instagram Business account.
     */
    public List<MetaPage> getInstagramPages() throws MetaHttpException {
        // Builds a new mutable list on each call from the cached pages, keeping the /me/accounts
        // order.
        List<MetaPage> instagramPages = new ArrayList<>();
        for (MetaPage page : resolvePages()) {
            if (page.hasInstagramAccount()) {
                instagramPages.add(page);
            }
        }
        return instagramPages;
    }

    /**
     * The Instagram id is read from the nested instagram_business_account object, and the four
     * counts go through longValue.
     */
    private static MetaPage toPage(JsonNode node) {
        return new MetaPage(
                MetaJsonSupport.textValue(node.get("id")),
                MetaJsonSupport.textValue(node.get("name")),
                MetaJsonSupport.textValue(node.get("access_token")),
                MetaJsonSupport.textValue(node.at("/instagram_business_account/id")),
                MetaJsonSupport.textValue(node.get("link")),
                MetaJsonSupport.longValue(node.get("followers_count")),
                MetaJsonSupport.longValue(node.get("fan_count")),
                MetaJsonSupport.longValue(node.get("rating_count")),
                MetaJsonSupport.longValue(node.get("talking_about_count")));
    }
}

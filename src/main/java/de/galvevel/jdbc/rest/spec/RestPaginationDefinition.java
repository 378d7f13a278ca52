/*
 * Holds how a table's result pages are requested: a type, the names of the limit, offset and page
 * query parameters, a pointer to a next link and a default page size. fromMap starts from the
 * field defaults and overwrites only keys whose values are non-null.
 */
package de.galvevel.jdbc.rest.spec;

import java.util.Map;

/**
 * Pagination settings of a table.
 *
 * <p>{@link #type} decides how the next page is fetched; with {@code nextlink} the JSON pointer in
 * {@link #nextLinkPath} is followed.
 */
public class RestPaginationDefinition {

    /**
     * Only isNextLinkType reads this here, comparing without case, so NextLink also matches; none
     * and other values are not interpreted in this class.
     */
    private String type = "none";
    private String limitParam = "limit";
    private String offsetParam = "offset";
    private String pageParam = "page";
    private String nextLinkPath = "/@odata.nextLink";
    /**
     * A plain int with no range check; zero or negative values are stored as given.
     */
    private int defaultLimit = 100;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLimitParam() {
        return limitParam;
    }

    public void setLimitParam(String limitParam) {
        this.limitParam = limitParam;
    }

    public String getOffsetParam() {
        return offsetParam;
    }

    public void setOffsetParam(String offsetParam) {
        this.offsetParam = offsetParam;
    }

    public String getPageParam() {
        return pageParam;
    }

    public void setPageParam(String pageParam) {
        this.pageParam = pageParam;
    }

    public String getNextLinkPath() {
        return nextLinkPath;
    }

    public void setNextLinkPath(String nextLinkPath) {
        this.nextLinkPath = nextLinkPath;
    }

    public boolean isNextLinkType() {
        return "nextlink".equalsIgnoreCase(type);
    }

    public int getDefaultLimit() {
        return defaultLimit;
    }

    public void setDefaultLimit(int defaultLimit) {
        this.defaultLimit = defaultLimit;
    }

    public static RestPaginationDefinition fromMap(Map<String, Object> map) {
        RestPaginationDefinition pagination = new RestPaginationDefinition();
        if (map.get("type") != null) {
            pagination.setType(String.valueOf(map.get("type")));
        }
        if (map.get("limitParam") != null) {
            pagination.setLimitParam(String.valueOf(map.get("limitParam")));
        }
        if (map.get("offsetParam") != null) {
            pagination.setOffsetParam(String.valueOf(map.get("offsetParam")));
        }
        if (map.get("pageParam") != null) {
            pagination.setPageParam(String.valueOf(map.get("pageParam")));
        }
        if (map.get("nextLinkPath") != null) {
            pagination.setNextLinkPath(String.valueOf(map.get("nextLinkPath")));
        }
        if (map.get("defaultLimit") != null) {
            // The value goes through its text form, so 50 or the string 50 both work, but a
            // decimal such as 50.0 throws NumberFormatException and aborts the whole fromMap call.
            pagination.setDefaultLimit(Integer.parseInt(String.valueOf(map.get("defaultLimit"))));
        }
        return pagination;
    }
}

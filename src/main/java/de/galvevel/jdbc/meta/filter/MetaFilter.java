/*
 * Holds up to five optional string filter values for Meta virtual tables, with null meaning a
 * parameter was not given. MetaFilterParser builds instances, and empty() hands out one shared
 * all-null instance.
 */
package de.galvevel.jdbc.meta.filter;

/**
 * Immutable filter for Meta virtual tables. Only known parameters are allowed; unknown
 * parameters are rejected by {@link MetaFilterParser}.
 */
public final class MetaFilter {

    /**
     * Single shared all-null instance, so empty() returns the same object on every call and
     * isEmpty() is true for it.
     */
    private static final MetaFilter EMPTY = new MetaFilter(null, null, null, null, null);

    private final String vonDt;
    private final String bisDt;
    private final String loadType;
    private final String pageId;
    private final String instaUserId;

    public MetaFilter(String vonDt, String bisDt, String loadType, String pageId, String instaUserId) {
        this.vonDt = vonDt;
        this.bisDt = bisDt;
        this.loadType = loadType;
        this.pageId = pageId;
        this.instaUserId = instaUserId;
    }

    public static MetaFilter empty() {
        return EMPTY;
    }

    public String getVonDt() {
        return vonDt;
    }

    public String getBisDt() {
        return bisDt;
    }

    public String getLoadType() {
        return loadType;
    }

    public String getPageId() {
        return pageId;
    }

    public String getInstaUserId() {
        return instaUserId;
    }

    /**
     * True when at least one bound is set, so a range given only by vonDt or only by bisDt counts.
     */
    public boolean hasDateRange() {
        return vonDt != null || bisDt != null;
    }

    public boolean isEmpty() {
        return vonDt == null && bisDt == null && loadType == null && pageId == null
                && instaUserId == null;
    }
}

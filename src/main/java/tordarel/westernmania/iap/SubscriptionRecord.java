/*
 * One subscriptions-table row as a bean: receipt id, user id, from and to as longs, and sku,
 * matching the columns that WMSQLiteHelper creates. In the table date_to may be NULL, but here to
 * is a primitive long. It therefore starts at 0, as does from, and the strings start at null.
 */
package tordarel.westernmania.iap;

/**
 * One stored subscription receipt. A record whose "to" date is above 0 has ended.
 */
public class SubscriptionRecord {

    private String amazonReceiptId;
    private String amazonUserId;
    private long from;
    private long to;
    private String sku;

    public String getAmazonReceiptId() {
        return amazonReceiptId;
    }

    public void setAmazonReceiptId(String amazonReceiptId) {
        this.amazonReceiptId = amazonReceiptId;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }

    public void setAmazonUserId(String amazonUserId) {
        this.amazonUserId = amazonUserId;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    /**
     * A long cannot be null, so 0 is the only value this field can use for a record with no end
     * time.
     */
    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}

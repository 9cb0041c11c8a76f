/*
 * Tests SubscriptionDataSource, which is opened before and closed after each test on the
 * Robolectric application context. Records are keyed by receipt id, and lookups go by user id. A
 * second insert for a receipt replaces its dates and sku, but once a receipt is cancelled, later
 * inserts for it change nothing.
 */
package tordarel.westernmania.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionDataSourceTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own data source.
     */
    private final SubscriptionDataSource dataSource = new SubscriptionDataSource(RuntimeEnvironment.getApplication());

    @Before
    public void open() {
        dataSource.open();
    }

    @After
    public void close() {
        dataSource.close();
    }

    @Test
    public void storesReplacesAndFindsReceipts() {
        dataSource.insertOrUpdateSubscriptionRecord("r1", "u1", 100, 0, "monthly");
        // This is the same receipt, r1, so it overwrites the first row rather than adding one. r2
        // belongs to another user and is not returned for u1.
        dataSource.insertOrUpdateSubscriptionRecord("r1", "u1", 200, 0, "yearly");
        dataSource.insertOrUpdateSubscriptionRecord("r2", "u2", 300, 0, "monthly");

        List<SubscriptionRecord> records = dataSource.getSubscriptionRecords("u1");
        assertEquals(1, records.size());
        SubscriptionRecord record = records.get(0);
        assertEquals("r1", record.getAmazonReceiptId());
        assertEquals("u1", record.getAmazonUserId());
        assertEquals(200, record.getFrom());
        assertEquals(0, record.getTo());
        assertEquals("yearly", record.getSku());
        // An unknown user yields an empty list rather than null.
        assertEquals(0, dataSource.getSubscriptionRecords("nobody").size());
    }

    @Test
    public void aCancelledReceiptStaysFinal() {
        dataSource.insertOrUpdateSubscriptionRecord("r1", "u1", 100, 0, "monthly");
        // The call returns whether a receipt matched, and 500 becomes that receipt's to time.
        assertTrue(dataSource.cancelSubscription("r1", 500));
        assertFalse(dataSource.cancelSubscription("unknown", 500));

        // This insert after the cancel leaves from 100, to 500 and sku monthly as they were.
        dataSource.insertOrUpdateSubscriptionRecord("r1", "u1", 900, 0, "yearly");
        SubscriptionRecord record = dataSource.getSubscriptionRecords("u1").get(0);
        assertEquals(100, record.getFrom());
        assertEquals(500, record.getTo());
        assertEquals("monthly", record.getSku());
    }
}

/*
 * Supplies ready-made comparators for sorting explorer result rows by each displayed column, with
 * one ascending and one descending instance per column. Each comparator reads one or more getters
 * from two row wrappers and passes the values to a shared helper. Text goes to doCompareString,
 * numbers go to doCompareLong, and the status column uses basicObjectCompare followed by
 * CompareToBuilder. Descending variants reuse the ascending logic with their two arguments
 * swapped, so the reversal covers null placement as well as values. No comparator keeps state, so
 * the static instances can be shared by any number of sorts.
 */
package com.ixleria.sqlelements.ui.explorer;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * Holds only static comparator constants and static helpers, with no mutable fields.
 */
public class ExplorerColumnComparators {

    /**
     * Sorts by name ignoring case: "Beta" and "alpha" become "beta" and "alpha", which compare
     * positive, so alpha comes first. A null name sorts before every non-null name, because
     * CompareToBuilder ranks null lowest.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_NAME_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareString(wrapper1.getName(), wrapper2.getName());
        }
    };

    /**
     * Passes wrapper2 first instead of negating the ascending result, which flips both the text
     * order and the null placement, so null names end up last.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_NAME_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareString(wrapper2.getName(), wrapper1.getName());
        }
    };

    /**
     * Numeric columns go through doCompareLong, so a null database size sorts first here and last
     * in the descending twin below.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_DB_SIZE_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper1.getDatabaseSize(), wrapper2.getDatabaseSize());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_DB_SIZE_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper2.getDatabaseSize(), wrapper1.getDatabaseSize());
        }
    };

    /**
     * Orders by getTotalDatabaseSize rather than getDatabaseSize; both use the same null-first
     * numeric rule.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_TOTAL_DB_SIZE_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper1.getTotalDatabaseSize(), wrapper2.getTotalDatabaseSize());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_TOTAL_DB_SIZE_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper2.getTotalDatabaseSize(), wrapper1.getTotalDatabaseSize());
        }
    };


    /**
     * Orders by getTotalDataSize; the per-row getDataSize column has its own pair further down.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_TOTAL_DATA_SIZE_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper1.getTotalDataSize(), wrapper2.getTotalDataSize());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_TOTAL_DATA_SIZE_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper2.getTotalDataSize(), wrapper1.getTotalDataSize());
        }
    };

    /**
     * Status handles nulls itself through basicObjectCompare, so, unlike the numeric and text
     * columns, rows without a status sort last in ascending order.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_STATUS_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            Integer objectComparison = basicObjectCompare(wrapper1.getStatus(), wrapper2.getStatus());
            // getCode() is only reached when basicObjectCompare returned null, which means both
            // statuses are non-null, so neither call dereferences a missing status; such rows are
            // then ordered by their status codes.
            return (objectComparison != null) ? objectComparison : new CompareToBuilder().append(wrapper1.getStatus().getCode(), wrapper2.getStatus().getCode()).toComparison();
        }
    };

    /**
     * Swapping the arguments reverses null placement too: a row whose status is null gets -1
     * against a row with a status, so nulls lead in descending order.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_STATUS_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            Integer objectComparison = basicObjectCompare(wrapper2.getStatus(), wrapper1.getStatus());
            return (objectComparison != null) ? objectComparison : new CompareToBuilder().append(wrapper2.getStatus().getCode(), wrapper1.getStatus().getCode()).toComparison();
        }
    };

    /**
     * The response time is cut to its int part with intValue() and rewrapped as a Long, so if the
     * getter yields a fractional type, 2.7 and 2.1 both become 2 and compare equal. Because
     * intValue() is called directly, a null response time never reaches CompareToBuilder's null
     * handling.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_RESPONSE_TIME_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(new Long(wrapper1.getResponseTime().intValue()), new Long(wrapper2.getResponseTime().intValue()));
        }
    };

    /**
     * Same int truncation as the ascending variant, with wrapper2's value on the left.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_RESPONSE_TIME_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(new Long(wrapper2.getResponseTime().intValue()), new Long(wrapper1.getResponseTime().intValue()));
        }
    };

    /**
     * Orders rows by getDatabaseCount through the shared null-first numeric rule.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_NUMBER_OF_DATABASES_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper1.getDatabaseCount(), wrapper2.getDatabaseCount());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_NUMBER_OF_DATABASES_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper2.getDatabaseCount(), wrapper1.getDatabaseCount());
        }
    };

    /**
     * Sorts by getTransactions; the ACTIVITY pair below sorts by getTotalTransactions instead, and
     * the PER_SEC pair sorts by getTransactionsPerSec.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_TRANSACTIONS_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper1.getTransactions(), wrapper2.getTransactions());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_TRANSACTIONS_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper2.getTransactions(), wrapper1.getTransactions());
        }
    };

    /**
     * Despite the shorter name, this pair compares getTotalTransactions values.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper1.getTotalTransactions(), wrapper2.getTotalTransactions());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper2.getTotalTransactions(), wrapper1.getTotalTransactions());
        }
    };

    /**
     * No int truncation is applied here, unlike the response-time column, so the rate is compared
     * through its own compareTo.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_PER_SEC_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper1.getTransactionsPerSec(), wrapper2.getTransactionsPerSec());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_PER_SEC_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper2.getTransactionsPerSec(), wrapper1.getTransactionsPerSec());
        }
    };


    /**
     * Orders by getInstanceCount with the null-first numeric rule.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_NUMBER_OF_INSTANCE_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper1.getInstanceCount(), wrapper2.getInstanceCount());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_NUMBER_OF_INSTANCE_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper2.getInstanceCount(), wrapper1.getInstanceCount());
        }
    };

    /**
     * Per-row data size; the TOTAL_DATA_SIZE pair above uses getTotalDataSize.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_DATA_SIZE_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper1.getDataSize(), wrapper2.getDataSize());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_DATA_SIZE_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper2.getDataSize(), wrapper1.getDataSize());
        }
    };

    /**
     * Log size columns follow the same pattern, with getLogSize here and getTotalLogSize in the
     * next pair.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_LOG_SIZE_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper1.getLogSize(), wrapper2.getLogSize());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_LOG_SIZE_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper2.getLogSize(), wrapper1.getLogSize());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_TOTAL_LOG_SIZE_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper1.getTotalLogSize(), wrapper2.getTotalLogSize());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> COLUMN_TOTAL_LOG_SIZE_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareLong(wrapper2.getTotalLogSize(), wrapper1.getTotalLogSize());
        }
    };


    /**
     * Instance names use the same case-insensitive, null-first text rule as the name column.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> INSTANCE_NAME_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareString(wrapper1.getInstanceName(), wrapper2.getInstanceName());
        }
    };

    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> INSTANCE_NAME_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return doCompareString(wrapper2.getInstanceName(), wrapper1.getInstanceName());
        }
    };

    /**
     * Lower-cases both strings with StringUtils.lowerCase, which returns null for null input, then
     * lets CompareToBuilder decide. A null sorts before any string, and two nulls tie.
     * Lower-casing follows the default locale.
     */
    protected static int doCompareString(String str1, String str2) {
        return new CompareToBuilder().append(StringUtils.lowerCase(str1), StringUtils.lowerCase(str2)).toComparison();
    }

    /**
     * Accepts any Number and relies on CompareToBuilder.append(Object, Object), which casts the
     * left value to Comparable and calls compareTo. Both arguments therefore need to be of types
     * that compare with each other, as two Longs do. Nulls sort first, and identical references
     * return 0 without calling compareTo.
     */
    protected static int doCompareLong(Number long1, Number long2) {
        return new CompareToBuilder().append(long1, long2).toComparison();
    }

    // Orders null after non-null; returns null when both are non-null so the caller compares them itself.
    public static Integer basicObjectCompare(Object object1, Object object2) {
        // Starts undecided and stays null only when no branch below matches, that is, when both
        // objects are present.
        Integer value = null;
        // Two missing values tie, so (null, null) gives 0.
        if (object2 == null && object1 == null)
            value = 0;
        else if (object1 == null && object2 != null) {
            // (null, status) gives 1, which pushes the null to the later position.
            value = 1;
        } else if (object1 != null && object2 == null) {
            // (status, null) gives -1, which keeps the present value first.
            value = -1;
        }
        return value;
    }


    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> VERSION_COLUMN_ASC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return new CompareToBuilder().append(wrapper1.getVersionMajor(), wrapper2.getVersionMajor())
                    .append(wrapper1.getVersionMinor(), wrapper2.getVersionMinor())
                    .append(wrapper1.getVersionBuild(), wrapper2.getVersionBuild())
                    .append(wrapper1.getVersionRevision(), wrapper2.getVersionRevision())
                    .toComparison();
        }
    };
    /**
     * Sorts in descending order by swapping each pair of arguments, so the first differing part
     * decides in reverse and null parts move to the end.
     */
    public static final Comparator<ExplorerView.ElementsQueryResultUIWrapper> VERSION_COLUMN_DESC_COMPARATOR = new Comparator<ExplorerView.ElementsQueryResultUIWrapper>() {
        public int compare(ExplorerView.ElementsQueryResultUIWrapper wrapper1, ExplorerView.ElementsQueryResultUIWrapper wrapper2) {
            return new CompareToBuilder().append(wrapper2.getVersionMajor(), wrapper1.getVersionMajor())
                    .append(wrapper2.getVersionMinor(), wrapper1.getVersionMinor())
                    .append(wrapper2.getVersionBuild(), wrapper1.getVersionBuild())
                    .append(wrapper2.getVersionRevision(), wrapper1.getVersionRevision())
                    .toComparison();
        }
    };
}

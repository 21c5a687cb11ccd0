/*
 * Supplies ready-made comparators that sort ElementsQueryResultUIWrapper rows by one column,
 * ascending or descending. Each column has a pair: the ascending comparator passes row 1's value
 * first and the descending one passes row 2's value first, so descending is an exact reverse,
 * including where nulls land. Most value comparisons go through the three doCompare helpers, which
 * wrap CompareToBuilder. Status is the exception: it first checks for null statuses with
 * basicObjectCompare. Version is also different, because it chains four fields. The comparators
 * keep no state between calls.
 */
package com.ixleria.sqlelements.ui.explorer;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

import com.ixleria.sqlelements.ui.explorer.ExplorerView.ElementsQueryResultUIWrapper;

/**
 * Only static members are declared, and callers use the constants directly. Each anonymous
 * comparator has no fields, so one instance can serve every sort at once.
 */
public class ExplorerColumnComparators {

    /**
     * Compares names case-insensitively through doCompareString, so "alpha" sorts before "Beta".
     * In this direction a null name sorts before any non-null one.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_NAME_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareString(queryResult1.getName(), queryResult2.getName());
        }
    };
    /**
     * Row 2's name is passed first. For rows named "a" and "b", compare(a, b) returns a positive
     * value and "b" is placed first. Null names end up last here.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_NAME_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareString(queryResult2.getName(), queryResult1.getName());
        }
    };

    /**
     * Sizes pass through doCompareFloat as primitive floats, so this column has no null-first
     * rule, unlike the string and Long columns.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_DB_SIZE_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult1.getDatabaseSize(), queryResult2.getDatabaseSize());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_DB_SIZE_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult2.getDatabaseSize(), queryResult1.getDatabaseSize());
        }
    };

    /**
     * Uses the same float comparison as the per-row size pair, but on getTotalDatabaseSize. The
     * total is read from the wrapper and is not summed here.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_TOTAL_DB_SIZE_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult1.getTotalDatabaseSize(), queryResult2.getTotalDatabaseSize());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_TOTAL_DB_SIZE_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult2.getTotalDatabaseSize(), queryResult1.getTotalDatabaseSize());
        }
    };

    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_TOTAL_DATA_SIZE_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult1.getTotalDataSize(), queryResult2.getTotalDataSize());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_TOTAL_DATA_SIZE_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult2.getTotalDataSize(), queryResult1.getTotalDataSize());
        }
    };

    /**
     * The doCompare helpers put nulls first in ascending order, but this comparator puts rows with
     * a null status after all others. That is because basicObjectCompare returns 1 when the first
     * status is null.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_STATUS_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
        	Integer nullResult = basicObjectCompare(queryResult1.getStatus(), queryResult2.getStatus());
        	
        	// getCode is reached only when basicObjectCompare returned null, which means both
        	// statuses exist, so neither dereference can hit a null status. The two codes then go
        	// through CompareToBuilder.
        	return (nullResult != null) ? nullResult.intValue() : 
        		new CompareToBuilder()
	            	.append(queryResult1.getStatus().getCode(), queryResult2.getStatus().getCode())
	            	.toComparison();
        }
    };
    /**
     * With the statuses swapped, a null status on row 1 makes basicObjectCompare see value2 as
     * null and return -1. As a result, null statuses come first in descending order.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_STATUS_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
    		Integer nullResult = basicObjectCompare(queryResult2.getStatus(), queryResult1.getStatus());

        	return (nullResult != null) ? nullResult.intValue() : 
	        	new CompareToBuilder()
	        		.append(queryResult2.getStatus().getCode(), queryResult1.getStatus().getCode())
	        		.toComparison();
        }
    };

    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_RESPONSE_TIME_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            // The response time is reduced to its intValue before it is boxed into a Long, so only
            // that int part is compared. A null response time throws NullPointerException here
            // instead of following the null-first rule.
            return doCompareLong(new Long(queryResult1.getResponseTime().intValue()), new Long(queryResult2.getResponseTime().intValue()));
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_RESPONSE_TIME_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareLong(new Long(queryResult2.getResponseTime().intValue()), new Long(queryResult1.getResponseTime().intValue()));
        }
    };

    /**
     * Counts go through doCompareLong, where CompareToBuilder places a null count before any
     * number. In ascending order that gives null, 3, 12.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_NUMBER_OF_DATABASES_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareLong(queryResult1.getDatabaseCount(), queryResult2.getDatabaseCount());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_NUMBER_OF_DATABASES_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareLong(queryResult2.getDatabaseCount(), queryResult1.getDatabaseCount());
        }
    };

    /**
     * These are per-row transaction counts, compared as Long values: a null count comes first
     * ascending and last descending.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_TRANSACTIONS_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareLong(queryResult1.getTransactions(), queryResult2.getTransactions());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_TRANSACTIONS_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareLong(queryResult2.getTransactions(), queryResult1.getTransactions());
        }
    };

    /**
     * This pair reads getTotalTransactions, while the ACTIVITY_TRANSACTIONS pair above reads
     * getTransactions, so the two pairs sort on different values.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareLong(queryResult1.getTotalTransactions(), queryResult2.getTotalTransactions());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareLong(queryResult2.getTotalTransactions(), queryResult1.getTotalTransactions());
        }
    };

    /**
     * Per-second rates use the same Long comparison and null-first rule as the counts.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_PER_SEC_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareLong(queryResult1.getTransactionsPerSec(), queryResult2.getTransactionsPerSec());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_ACTIVITY_PER_SEC_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareLong(queryResult2.getTransactionsPerSec(), queryResult1.getTransactionsPerSec());
        }
    };

    /**
     * Instance counts follow the same Long rule, and two rows with equal counts return 0.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_NUMBER_OF_INSTANCE_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                           ElementsQueryResultUIWrapper queryResult2) {
            return doCompareLong(queryResult1.getInstanceCount(), queryResult2.getInstanceCount());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_NUMBER_OF_INSTANCE_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                           ElementsQueryResultUIWrapper queryResult2) {
            return doCompareLong(queryResult2.getInstanceCount(), queryResult1.getInstanceCount());
        }
    };

    /**
     * The data size, log size and total log size pairs that follow all reuse doCompareFloat in the
     * same ascending and descending pattern.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_DATA_SIZE_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult1.getDataSize(), queryResult2.getDataSize());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_DATA_SIZE_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult2.getDataSize(), queryResult1.getDataSize());
        }
    };

    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_LOG_SIZE_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult1.getLogSize(), queryResult2.getLogSize());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_LOG_SIZE_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult2.getLogSize(), queryResult1.getLogSize());
        }
    };

    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_TOTAL_LOG_SIZE_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult1.getTotalLogSize(), queryResult2.getTotalLogSize());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> COLUMN_TOTAL_LOG_SIZE_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                          ElementsQueryResultUIWrapper queryResult2) {
            return doCompareFloat(queryResult2.getTotalLogSize(), queryResult1.getTotalLogSize());
        }
    };

    /**
     * Instance names use the same lower-cased comparison as the name column, so rows that differ
     * only in letter case compare as 0.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> INSTANCE_NAME_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                           ElementsQueryResultUIWrapper queryResult2) {
            return doCompareString(queryResult1.getInstanceName(), queryResult2.getInstanceName());
        }
    };
    public static final Comparator<ElementsQueryResultUIWrapper> INSTANCE_NAME_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
                           ElementsQueryResultUIWrapper queryResult2) {
            return doCompareString(queryResult2.getInstanceName(), queryResult1.getInstanceName());
        }
    };

    public static final Comparator<ElementsQueryResultUIWrapper> VERSION_COLUMN_ASC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
        				   ElementsQueryResultUIWrapper queryResult2) {
        	
        	// CompareToBuilder stops testing once a field differs, so the fields rank as major,
        	// then minor, then build, then revision. For example, with equal majors and minors of
        	// 2 and 5, the result is negative and build and revision are never compared.
        	return new CompareToBuilder()
        		.append(queryResult1.getVersionMajor(), queryResult2.getVersionMajor())
        		.append(queryResult1.getVersionMinor(), queryResult2.getVersionMinor())
        		.append(queryResult1.getVersionBuild(), queryResult2.getVersionBuild())
        		.append(queryResult1.getVersionRevision(), queryResult2.getVersionRevision())
        		.toComparison();
         }
    };
    
    /**
     * Swaps the rows in all four appends, so every field is reversed and the highest version, in
     * this field order, comes first.
     */
    public static final Comparator<ElementsQueryResultUIWrapper> VERSION_COLUMN_DESC_COMPARATOR = new Comparator<ElementsQueryResultUIWrapper>() {
        public int compare(ElementsQueryResultUIWrapper queryResult1,
        				   ElementsQueryResultUIWrapper queryResult2) {
        	
        	return new CompareToBuilder()
        		.append(queryResult2.getVersionMajor(), queryResult1.getVersionMajor())
        		.append(queryResult2.getVersionMinor(), queryResult1.getVersionMinor())
        		.append(queryResult2.getVersionBuild(), queryResult1.getVersionBuild())
        		.append(queryResult2.getVersionRevision(), queryResult1.getVersionRevision())
        		.toComparison();
         }
    };
    
    /**
     * Both values are lower-cased before comparing, which makes the order case-insensitive.
     * StringUtils.lowerCase passes null through as null, and CompareToBuilder then ranks null
     * below any string, so ascending lists put null names first.
     */
    protected static int doCompareString(final String value1, final String value2) {
    	return new CompareToBuilder()
        		.append(StringUtils.lowerCase(value1), StringUtils.lowerCase(value2))
        		.toComparison();
    }

    /**
     * Compares through Long.compareTo inside CompareToBuilder. Two nulls, or the same object, give
     * 0, and a lone null ranks lower; for example, (null, 5L) returns a negative value.
     */
    protected static int doCompareLong(final Long value1, final Long value2) {
    	return new CompareToBuilder()
        		.append(value1, value2)
        		.toComparison();
    }
    
    /**
     * Uses CompareToBuilder's float comparison, which orders NaN above every number, so NaN sizes
     * sort last ascending and first descending.
     */
    protected static int doCompareFloat(final float value1, final float value2) {
    	return new CompareToBuilder()
        		.append(value1, value2)
        		.toComparison();
    }
    
    /**
     * Returns a non-null result only if either object is {@code null}.
     * <br/>Returns 0 if both are {@code null}, 1 if only {@code value1} is {@code null}
     * and -1 if only {@code value2} is {@code null}, so {@code null} values sort last.
     */
    public static Integer basicObjectCompare(final Object value1, final Object value2) {
    	
        // Both-null is tested first, so each of the next two checks handles exactly one null.
        if ((value2 == null) && (value1 == null)) {
        	return Integer.valueOf(0);
        }
        
        if ((value1 == null) && value2 != null) {
        	return Integer.valueOf(1);
        }
        
        if ((value1 != null) && (value2 == null)) {
        	return Integer.valueOf(-1);
        }
        
        // Both values exist here, so the caller must compare them itself, as the status
        // comparators do with getCode.
        return null;
    }
}

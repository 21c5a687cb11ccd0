/*
 * Gives callers static entry points to the SQLelements REST service for discovering, adding,
 * updating, enabling, refreshing and removing SQL Server instances, and for reading their owners,
 * locations, versions, counts and recommendations. Each call builds a new SQLelementsRestClient,
 * so no client or state carries over between calls. Most methods catch RestException and rethrow
 * it as InstanceException, some with a message key. areBulkConnectionCredentialsValid uses
 * SQLelementsInstanceException instead, and the getSqlElementsInstance lookups,
 * enableOrDisableInstance and updateInstance let RestException through. Bulk operations pack
 * instance IDs into an SQLelementsBulkInstance, and the static comparators order
 * SQLelementsInstance objects by name or display version.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.RestInstanceUpdate;
import com.ixleria.sqlelements.rest.SQLInstanceConnectionStatus;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;
import com.ixleria.sqlelements.rest.alerts.AlertMetrics;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLInstanceRecommendation;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

public class SQLelementsInstanceFacade {
   // Static variables
   protected final static Logger logger = LoggerFactory.getLogger(SQLelementsInstanceFacade.class);

   /**
    * A fixed-size list from Arrays.asList: entries can be replaced, but add or remove throws
    * UnsupportedOperationException.
    */
   public static List<String> BLACK_LISTED_WORDS_AND_CHARACTERS_FOR_INSTANCE_NAMES =
      Arrays.asList("Default", "MSSQLServer.", ".", ":", "@");

   /**
    * Orders instances by SQL Server name, ignoring case, because both names are lower-cased first;
    * for example SQL01 and sql01 compare as equal. StringUtils.lowerCase turns a null name into
    * null, and CompareToBuilder ranks null before any non-null name.
    */
   public final static Comparator<SQLelementsInstance> SQL_ELEMENTS_INSTANCE_NAME_COMPARATOR =
      new Comparator<SQLelementsInstance>() {
         @Override
         public int compare(final SQLelementsInstance sqlElementsInstance1, final SQLelementsInstance sqlElementsInstance2) {
            return new CompareToBuilder().append(StringUtils.lowerCase(sqlElementsInstance1.getSqlServerName()),
               StringUtils.lowerCase(sqlElementsInstance2.getSqlServerName()))
               .toComparison();
         }
      };

   /**
    * The ascending and descending comparators both use compareVersion and differ only in the sign
    * it applies.
    */
   public final static Comparator<SQLelementsInstance> SQL_ELEMENTS_INSTANCE_VERSION_STRING_COMPARATOR_ASC =
      new Comparator<SQLelementsInstance>() {
         @Override
         public int compare(final SQLelementsInstance sqlElementsInstance1, final SQLelementsInstance sqlElementsInstance2) {
            return compareVersion(sqlElementsInstance1, sqlElementsInstance2, true);
         }
      };

   public final static Comparator<SQLelementsInstance> SQL_ELEMENTS_INSTANCE_VERSION_STRING_COMPARATOR_DESC =
      new Comparator<SQLelementsInstance>() {
         @Override
         public int compare(final SQLelementsInstance sqlElementsInstance1, final SQLelementsInstance sqlElementsInstance2) {
            return compareVersion(sqlElementsInstance1, sqlElementsInstance2, false);
         }
      };

   /**
    * Starts discovery without naming jobs. The overload below passes a list of job names instead.
    */
   public static void startInstanceDiscoveryJob() throws InstanceException {
      try {
         new SQLelementsRestClient().startInstanceDiscoveryJob();
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   public static void startInstanceDiscoveryJob(final List<String> jobNames) throws InstanceException {
      try {
         new SQLelementsRestClient().startInstanceDiscoveryJob(jobNames);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   /**
    * Scans only the given IP range IDs. The no-argument overload collects every configured range
    * first and then starts this same scan.
    */
   public static void startIPScanJob(List<Integer> ipRangeIds) throws InstanceException {
      try {
         new SQLelementsRestClient().startIPScanJob(ipRangeIds);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   public static void startDomainScanJob(List<Integer> domainIds) throws InstanceException {
      try {
         new SQLelementsRestClient().startDomainScanJob(domainIds);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   /**
    * Scans all IP ranges of the discovery options.
    */
   public static void startIPScanJob() throws InstanceException {
      try {
         // One client both lists the ranges and starts the scan. If no ranges are configured, the
         // scan is still requested, with an empty list.
         SQLelementsRestClient client = new SQLelementsRestClient();
         List<Integer> ipRangeIds = new ArrayList<Integer>();
         for (DiscoveryIPRange ipRange : client.getDiscoveryIPRanges()) {
            ipRangeIds.add(ipRange.getId());
         }
         client.startIPScanJob(ipRangeIds);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   /**
    * Scans all domains of the discovery options.
    */
   public static void startDomainScanJob() throws InstanceException {
      try {
         // Domain IDs are taken from each DomainSettings entry. As with IP ranges, an empty
         // configuration still sends an empty list.
         SQLelementsRestClient client = new SQLelementsRestClient();
         List<Integer> domainIds = new ArrayList<Integer>();
         for (DiscoveryConfiguration.DomainSettings domain : client.getDomains()) {
            domainIds.add(domain.getId());
         }
         client.startDomainScanJob(domainIds);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   public static void removeSqlInstances(List<Integer> sqlInstanceIds) throws InstanceException {
      try {
         SQLelementsBulkInstance bulkInstance = new SQLelementsBulkInstance();
         // The bulk request carries instance IDs in its SQL Server name list, as decimal strings
         // made by getInstanceIdsAsStrings.
         bulkInstance.setSqlServerNames(getInstanceIdsAsStrings(sqlInstanceIds));
         new SQLelementsRestClient().removeSqlInstances(bulkInstance);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   public static void restoreSqlInstances(List<Integer> sqlInstanceIds) throws InstanceException {
      try {
         SQLelementsBulkInstance bulkInstance = new SQLelementsBulkInstance();
         bulkInstance.setSqlServerNames(getInstanceIdsAsStrings(sqlInstanceIds));
         new SQLelementsRestClient().restoreSqlInstances(bulkInstance);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   /**
    * Converts each ID to decimal text, keeping order and duplicates; for example [3, 17, 3]
    * becomes ["3", "17", "3"]. The loop unboxes each element to int, so a null list or a null
    * element throws NullPointerException, which the callers' RestException handlers do not catch.
    */
   private static List<String> getInstanceIdsAsStrings(List<Integer> instanceIds) {
      List<String> sqlInstanceNames = new ArrayList<String>();
      for (int instanceId : instanceIds) {
         sqlInstanceNames.add(Integer.valueOf(instanceId).toString());
      }
      return sqlInstanceNames;
   }

   /**
    * Applies one owner and one location to every listed instance, using a single
    * SQLelementsInstance as the template inside the bulk request.
    */
   public static void updateSqlInstances(List<Integer> sqlInstanceIds, String owner,
                                         String location) throws InstanceException {
      try {
         SQLelementsInstance sqlElementsInstance = new SQLelementsInstance();
         sqlElementsInstance.setOwner(owner);
         sqlElementsInstance.setLocation(location);
         // Impersonation, integrated security and tags are set to null, so owner and location are
         // the only values this method puts into the template.
         sqlElementsInstance.setIntegratedWindowsImpersonation(null);
         sqlElementsInstance.setIntegratedSecurity(null);
         sqlElementsInstance.setTags(null);

         SQLelementsBulkInstance bulkInstance = new SQLelementsBulkInstance();
         bulkInstance.setSqlServerNames(getInstanceIdsAsStrings(sqlInstanceIds));
         bulkInstance.setSqlElementsInstance(sqlElementsInstance);

         new SQLelementsRestClient().updateSqlInstances(bulkInstance);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   /**
    * Applies the same credentials to every listed instance. The IDs are converted inline, the same
    * way getInstanceIdsAsStrings converts them.
    */
   public static void updateSqlInstances(List<Integer> sqlInstanceIds,
                                         InstanceCredentials instanceCredentials) throws InstanceException {
      try {
         List<String> sqlInstanceNames = new ArrayList<String>();
         for (int instanceId : sqlInstanceIds) {
            sqlInstanceNames.add(Integer.valueOf(instanceId).toString());
         }
         SQLelementsInstance sqlElementsInstance = new SQLelementsInstance();
         sqlElementsInstance.setInstanceCredentials(instanceCredentials);
         // The template is flagged with setSkipValidation(true). Credentials can be checked
         // separately with areBulkConnectionCredentialsValid.
         sqlElementsInstance.setSkipValidation(true);

         SQLelementsBulkInstance bulkInstance = new SQLelementsBulkInstance();
         bulkInstance.setSqlServerNames(sqlInstanceNames);
         bulkInstance.setSqlElementsInstance(sqlElementsInstance);

         new SQLelementsRestClient().updateSqlInstances(bulkInstance);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   /**
    * Removes the instance with the specified ID.
    *
    * @param sqlInstanceId the ID of the instance
    * @throws InstanceException
    */
   public static void removeInstance(int sqlInstanceId) throws InstanceException {
      try {
         new SQLelementsRestClient().removeInstance(sqlInstanceId);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   /**
    * Unlike most methods here, this does not wrap RestException; it reaches the caller directly.
    */
   public static void enableOrDisableInstance(SQLelementsInstance sqlElementsInstance) throws RestException,
      InstanceException {
      new SQLelementsRestClient().enableOrDisableInstance(sqlElementsInstance);
   }

   public static List<SQLInstanceConnectionStatus> addInstances(SQLelementsBulkInstance bulkInstance) throws InstanceException {
      try {
         return new SQLelementsRestClient().addInstances(bulkInstance);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }


   /**
    * Wraps the instance in a RestInstanceUpdate before sending and returns the instance the client
    * hands back. RestException is not wrapped.
    */
   public static SQLelementsInstance updateInstance(SQLelementsInstance sqlElementsInstance) throws RestException,
      InstanceException {
      return new SQLelementsRestClient().updateInstance(new RestInstanceUpdate(sqlElementsInstance));
   }

   /**
    * Despite its is-style name, this returns the client's list of SQLInstanceConnectionStatus
    * rather than a boolean. A failure becomes SQLelementsInstanceException with a message key.
    */
   public static List<SQLInstanceConnectionStatus> areBulkConnectionCredentialsValid(
      SQLelementsBulkInstance sqlElementsInstance) throws SQLelementsInstanceException {
      try {
         return new SQLelementsRestClient().validateBulkSQLInstanceConnection(sqlElementsInstance);
      } catch (RestException e) {
         throw new SQLelementsInstanceException(e,
            "Messages.exception-occurred-validating-sqlelements-instance-connections");
      }
   }

   /**
    * Looks up one instance by name; the overload below looks it up by numeric ID. Both, like
    * getSqlElementsInstances, pass RestException straight to the caller.
    */
   public static SQLelementsInstance getSqlElementsInstance(String instanceName) throws RestException {
      return new SQLelementsRestClient().getInstance(instanceName);
   }

   public static SQLelementsInstance getSqlElementsInstance(int instanceId) throws RestException {
      return new SQLelementsRestClient().getInstance(instanceId);
   }

   public static List<SQLelementsInstance> getSqlElementsInstances() throws RestException {
      return new SQLelementsRestClient().getInstances();
   }


   /**
    * Retrieves the locations assigned to the instances.
    *
    * @param includeDisabled also return those of disabled instances?
    * @return the list of locations
    * @throws InstanceException if the SQLelements REST Web service lookup fails
    */
   public static List<String> getInstanceLocations(boolean includeDisabled) throws InstanceException {
      try {
         return new SQLelementsRestClient().getSQLInstanceLocations(includeDisabled);
      } catch (RestException e) {
         throw new InstanceException(e, "Messages.exception-occurred-getting-sqlelements-instance-locations");
      }
   }

   /**
    * Retrieves the owners assigned to the instances.
    *
    * @param includeDisabled also return those of disabled instances?
    * @return the list of possible owners
    * @throws InstanceException if an exception occurs  using the
    *                           SQLelements REST Web service to lookup the owners
    */
   public static List<String> getInstanceOwners(boolean includeDisabled) throws InstanceException {
      try {
         return new SQLelementsRestClient().getSQLInstanceOwners(includeDisabled);
      } catch (RestException e) {
         throw new InstanceException(e, "Messages.exception-occurred-getting-sqlelements-instance-owners");
      }
   }

   /**
    * Retrieves the versions assigned to the existing sqlelements database management instances.
    *
    * @param includeDisabled also return those of disabled instances?
    * @return the list of possible versions
    * @throws InstanceException if an exception occurs using the
    *                           SQLelements REST Web service to lookup the versions
    */
   public static List<String> getInstanceVersions(boolean includeDisabled,
                                                  boolean managed,
                                                  boolean discovered,
                                                  boolean ignored)
      throws InstanceException {
      try {
         // The flags go to the client in the same order they arrive: includeDisabled, managed,
         // discovered, ignored.
         return new SQLelementsRestClient().getSQLInstanceVersions(includeDisabled,  managed, discovered, ignored);
      } catch (RestException e) {
         throw new InstanceException(e, "Messages.exception-occurred-getting-sqlnovice-instance-versions");
      }
   }

   /**
    * refresh the information for selected instances
    *
    * @param sqlElementsInstances the IDs of the instances to refresh
    * @throws InstanceException
    */
   public static void refreshInstanceInformation(final List<Integer> sqlElementsInstances) throws InstanceException {
      try {
         new SQLelementsRestClient().refreshInstanceInformation(sqlElementsInstances);
      } catch (RestException e) {
         throw new InstanceException(e, "Messages.exception-occurred-refreshing-sqlelements-instance-information");
      }
   }

   public static void refreshInstanceInformation(int sqlElementsInstanceId) throws InstanceException {
      // Sends a one-element list, so single and bulk refreshes share one REST call and one error
      // message.
      refreshInstanceInformation(Arrays.asList(sqlElementsInstanceId));
   }

   public static List<SQLInstanceRecommendation> getAllInstanceRecommendations(boolean includeCleared) throws InstanceException {
      try {
         // Passes null where getInstanceRecommendations passes an instance ID, so no instance is
         // named in the request.
         return new SQLelementsRestClient().getInstanceRecommendations(null, includeCleared);
      } catch (RestException e) {
         throw new InstanceException(e, "Labels.failed-to-fetch-instance-recommendations");
      }
   }

   public static List<SQLInstanceRecommendation> getInstanceRecommendations(SQLelementsInstance instance, boolean includeCleared)
      throws InstanceException {
      try {
         // instance must not be null: getId() is called on it, and the resulting
         // NullPointerException would pass the RestException handler.
         return new SQLelementsRestClient().getInstanceRecommendations(instance.getId(), includeCleared);
      } catch (RestException e) {
         throw new InstanceException(e, "Labels.failed-to-fetch-instance-recommendations");
      }
   }

   /**
    * The three shorter overloads pass null for the missing instance or metrics, and all of them
    * end in the overload that takes both.
    */
   public static List<SQLRecommendation> getRecommendations(SQLActionItemType type) throws InstanceException {
      return getRecommendations(type, null, null);
   }
   
   public static List<SQLRecommendation> getRecommendations(SQLActionItemType type, AlertMetrics metrics) throws InstanceException {
      return getRecommendations(type, null, metrics);
   }

   public static List<SQLRecommendation> getRecommendations(SQLActionItemType type, SQLelementsInstance instance) throws InstanceException {
      return getRecommendations(type, instance, null);  
   }

   public static List<SQLRecommendation> getRecommendations(SQLActionItemType type, SQLelementsInstance instance, AlertMetrics metrics)throws InstanceException {
      try {
         // A null instance becomes a null ID, so unlike getInstanceRecommendations this accepts
         // null. metrics is passed as given, null included.
         return new SQLelementsRestClient().getRecommendations(type, instance == null ? null : instance.getId(), metrics);
      } catch (RestException e) {
         throw new InstanceException(e, "Labels.failed-to-fetch-instance-recommendations");
      }
   }

   public static List<SQLelementsInstance> getRegisteredInstances() throws InstanceException {
      try {
         return new SQLelementsRestClient().getRegisteredInstances();
      } catch (RestException e) {
         throw new InstanceException(e, "Labels.failed-to-get-registered-instances");
      }
   }

   public static List<SQLelementsInstance> getUnregisteredInstances() throws InstanceException {
      try {
         return new SQLelementsRestClient().getUnregisteredInstances();
      } catch (RestException e) {
         throw new InstanceException(e, "Labels.failed-to-get-unregistered-instances");
      }
   }

   public static List<SQLelementsInstance> getRemovedInstances() throws InstanceException {
      try {
         return new SQLelementsRestClient().getRemovedInstances();
      } catch (RestException e) {
         throw new InstanceException(e, "Labels.failed-to-get-removed-instances");
      }
   }

   public static void enableOrDisableInstances(List<Integer> sqlElementsInstanceIds, boolean enable)
      throws InstanceException {
      try {
         // Here the IDs go into the bulk instance's constructor as integers, not through the
         // string conversion used by the remove, restore and update methods.
         SQLelementsBulkInstance bulkInstance = new SQLelementsBulkInstance(sqlElementsInstanceIds);
         bulkInstance.setEnable(enable);
         new SQLelementsRestClient().enableOrDisableInstances(bulkInstance);
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   public static SQLInstanceCounts getSqlInstanceCounts() throws InstanceException {
      try {
         return new SQLelementsRestClient().getSqlInstanceCounts();
      } catch (RestException e) {
         throw new InstanceException(e);
      }
   }

   /**
    * Returns 0 when either instance is null, so such an instance counts as equal to any other.
    * Otherwise it compares the two display-version sort values and flips the sign for descending
    * order; for example a result of -1 stays -1 ascending and becomes 1 descending. The first
    * instance's sort value must not be null, since compareTo is called on it.
    */
   private static int compareVersion(SQLelementsInstance sqlElementsInstance1, SQLelementsInstance sqlElementsInstance2,
                                     boolean ascending) {

      int result = 0;

      if (sqlElementsInstance1 != null && sqlElementsInstance2 != null) {
         result = sqlElementsInstance1.getDisplayVersionSortValue().compareTo(sqlElementsInstance2.getDisplayVersionSortValue());
      }

      return result * (ascending ? 1 : -1);
   }

   /**
    * Asks for owners including those of disabled instances and drops null and empty strings. If
    * the lookup fails, the error is logged and an empty list is returned, because the exception
    * comes from getInstanceOwners before any owner is added. When the lookup fails, the result is
    * empty, not null.
    */
   public static List<String> getAllOwners() {
      List<String> owners = new ArrayList<>();

      try {
         for (String owner : getInstanceOwners(true)) {
            if (owner != null && !owner.isEmpty()) {
               owners.add(owner);
            }
         }
      } catch (InstanceException e) {
         logger.error(e, "Labels.failed-to-fetch-owners");
      }

      return owners;
   }

   /**
    * Works the same way as getAllOwners, but for locations: disabled instances included, null and
    * empty entries dropped, and an empty list after a logged failure.
    */
   public static List<String> getAllLocations() {
      List<String> locations = new ArrayList<>();

      try {
         for (String location : getInstanceLocations(true)) {
            if (location != null && !location.isEmpty()) {
               locations.add(location);
            }
         }
      } catch (InstanceException e) {
         logger.error(e, "Labels.failed-to-fetch-location");
      }

      return locations;
   }


}

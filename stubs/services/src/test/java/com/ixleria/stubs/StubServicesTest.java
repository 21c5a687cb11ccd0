// Test of the stand-in services (StubServices) through the console's own facades.
package com.ixleria.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.CoreServiceFacade;
import com.ixleria.core.facade.UserFacade;
import com.ixleria.sqlelements.facade.InstanceCredentials;
import com.ixleria.sqlelements.facade.LicenseDetailsFacade;
import com.ixleria.sqlelements.facade.SQLelementsBulkInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.SQLInstanceConnectionStatus;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's facades read and write through the started stand-in.
 */
public class StubServicesTest {

    private static StubServices services;

    @BeforeClass
    public static void start() throws Exception {
        services = StubServices.start(0, 0);
        System.setProperty("core.services.url", services.getCoreUrl());
        CoreServiceFacade.refreshServiceBaseUrl();
        new SQLelementsRestClient().refreshServiceBaseUrl();
    }

    @AfterClass
    public static void stop() {
        services.stop();
    }

    @Test
    public void addedInstanceIsReadBackAndConnectionTestFollowsCredentials() throws Exception {
        services.reset();
        InstanceCredentials credentials = new InstanceCredentials();
        credentials.setSqlAccountType(InstanceCredentials.AccountType.SQL_SERVER_USER_ACCOUNT);
        credentials.setSqlUsername("sa");
        SQLelementsInstance template = new SQLelementsInstance();
        template.setOwner("Owner A");
        template.setInstanceCredentials(credentials);
        SQLelementsBulkInstance bulk = new SQLelementsBulkInstance();
        bulk.setSqlServerNames(Arrays.asList("localhost"));
        bulk.setSqlElementsInstance(template);

        List<SQLInstanceConnectionStatus> test = SQLelementsInstanceFacade.areBulkConnectionCredentialsValid(bulk);
        assertEquals(1, test.get(0).getErrorCode());
        credentials.setSqlPassword("secret");
        assertEquals(0, SQLelementsInstanceFacade.areBulkConnectionCredentialsValid(bulk).get(0).getErrorCode());

        assertEquals(0, SQLelementsInstanceFacade.addInstances(bulk).get(0).getErrorCode());
        SQLelementsInstance added = SQLelementsInstanceFacade.getSqlElementsInstance("localhost");
        assertEquals("Owner A", added.getOwner());
        assertEquals(6, SQLelementsInstanceFacade.getSqlInstanceCounts().getRegistered());
    }

    @Test
    public void signInChecksThePassword() throws Exception {
        assertNotNull(UserFacade.authenticate(StubServices.ADMIN_USER, StubServices.ADMIN_PASSWORD));
        assertNull(UserFacade.authenticate(StubServices.ADMIN_USER, "wrong"));
    }

    @Test
    public void licenceIsNeverValid() throws Exception {
        assertNotEquals(0, LicenseDetailsFacade.getLicenseDetails().getStatus());
        try {
            LicenseDetailsFacade.setLicense("AAAA-BBBB-CCCC");
            fail("the stand-in accepted a licence key");
        } catch (RestException expected) {
            assertNotEquals(0, LicenseDetailsFacade.getLicenseDetails().getStatus());
        }
    }
}

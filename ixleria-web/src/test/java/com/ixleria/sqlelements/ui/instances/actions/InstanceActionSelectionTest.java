package com.ixleria.sqlelements.ui.instances.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.sqlelements.facade.InstanceViewInstance;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * An action does nothing (no dialog, no call to the service: both would fail here, outside ZK and
 * without a service) unless the selection fits it.
 */
public class InstanceActionSelectionTest {

    @Test
    public void actionsOnTheSelectionDoNothingWithoutOne() {
        // An empty selection. Finishing without an exception is the check.
        List<InstanceViewInstance> none = Collections.emptyList();
        for (BaseInstanceAction action : Arrays.asList(new EnableMonitoringAction(), new DisableMonitoringAction(),
                new RefreshInstanceAction(), new RemoveManagedInstanceAction(), new RemoveDiscoveredInstanceAction(),
                new MoveToDiscoveredAction(), new ViewDetailsAction(), new EditPropertiesAction())) {
            action.performAction(none);
        }
    }

    @Test
    public void singleInstanceActionsDoNothingWithSeveral() throws Exception {
        InstanceViewInstance instance = new ObjectMapper().readValue("{\"Id\":1,\"SQLServerName\":\"A\"}", InstanceViewInstance.class);
        // The same instance twice still counts as a selection of two.
        List<InstanceViewInstance> two = Arrays.asList(instance, instance);
        new ViewDetailsAction().performAction(two);
        new EditPropertiesAction().performAction(two);
    }
}

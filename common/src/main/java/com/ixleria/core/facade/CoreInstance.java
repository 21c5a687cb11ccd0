package com.ixleria.core.facade;

import com.ixleria.core.instance.Instance;

/**
 * A core instance as CoreInstanceFacade lists it for a product.
 */
public class CoreInstance extends Instance {
}

/*
 * Wraps a ServiceLocator in a holder that exposes it read-only.
 */
package app.locator

import app.device2.ServiceLocator

class ServiceLocatorHolder(val serviceLocator: ServiceLocator)

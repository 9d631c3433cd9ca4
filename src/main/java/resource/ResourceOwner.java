/*
 * Contract for an object that returns a Resource through getResource.
 */
package resource;

import content.Resource;

public interface ResourceOwner {
    Resource getResource();
}

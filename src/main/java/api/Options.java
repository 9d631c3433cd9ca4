/*
 * Declares an empty Options contract over ApiBase, with an empty nested Extended contract that
 * also extends ApiBase.
 */
package api;

public interface Options extends ApiBase {

    interface Extended extends ApiBase {

    }

}

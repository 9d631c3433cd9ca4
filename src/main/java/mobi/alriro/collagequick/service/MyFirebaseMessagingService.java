/*
 * Declares an empty class with no fields or methods.
 */
package mobi.alriro.collagequick.service;

public class MyFirebaseMessagingService {
}

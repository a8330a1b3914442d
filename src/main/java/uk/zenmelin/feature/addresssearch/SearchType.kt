/*
 * The end of the journey an address search fills: destination or pickup.
 */
package uk.zenmelin.feature.addresssearch

enum class SearchType { DESTINATION, PICKUP }

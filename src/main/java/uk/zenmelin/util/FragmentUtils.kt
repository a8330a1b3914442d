/*
 * Tag lookups that return the fragment only if it is a T, and null otherwise.
 */
package uk.zenmelin.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

inline fun <reified T : Fragment> findTypedFragmentByTag(fragmentManager: FragmentManager, tag: String): T? =
    fragmentManager.findFragmentByTag(tag) as? T

/**
 * Avoids a JVM signature clash with the plain function above.
 */
@JvmName("findTypedFragmentByTagOn")
inline fun <reified T : Fragment> FragmentManager.findTypedFragmentByTag(tag: String): T? =
    findTypedFragmentByTag<T>(this, tag)

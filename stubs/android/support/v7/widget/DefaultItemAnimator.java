/*
 * Stand-in for the support library's DefaultItemAnimator: the RecyclerView stand-in lays rows out
 * without animation, so it only holds the place.
 */
package android.support.v7.widget;

public class DefaultItemAnimator {
}

/*
 * Declares an empty interface that adds no members to BaseContract.
 */
package app.contract;

import core.BaseContract;

public interface Contract extends BaseContract {}

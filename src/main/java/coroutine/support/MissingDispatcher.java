package coroutine.support;

import x8.k2_2;
import x8.x0_2;

/**
 * isMissingDispatcher tests z0() results against this type. It declares no members of its own.
 */
abstract class MissingDispatcher extends k2_2 implements x0_2 {
}

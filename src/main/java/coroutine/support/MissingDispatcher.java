package coroutine.support;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * isMissingDispatcher tests getImmediate() results against this type. It declares no members of its own.
 */
abstract class MissingDispatcher extends MainCoroutineDispatcher implements Delay {
}

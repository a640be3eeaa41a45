// Stands in for the () -> Unit block that kotlinx's awaitClose keeps in its frame and runs once the channel closes.
package holders;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ContextHolder extends Function0<Unit> {
}

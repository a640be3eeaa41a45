/*
 * Adds a third outcome to ResultCallback, for a call that the receiver does not handle.
 */
package channel;

/** Результат вызова метода канала (успех, ошибка или метод не поддерживается). */
public interface PendingResult extends ResultCallback {
    void notImplemented();
}

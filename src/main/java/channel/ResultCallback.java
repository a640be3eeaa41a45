/*
 * Two-outcome callback: success carries any result object, and error carries a code, a message and
 * details.
 */
package channel;

/** Ответ на вызов канала: успех или ошибка. */
public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);
}

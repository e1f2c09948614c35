package app.core.listeners.ecommerce;

/**
 * The shop tab that shows the slider; the slider's reply comes to its onResponse.
 */
public interface SliderListener {
}

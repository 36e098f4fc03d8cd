/*
 * Gives every callback an empty body, so a caller overrides only the ones it uses, for example
 * onSuccessInBackground.
 */
package com.rentavik.lib.network.request;

/**
 * {@link IRequestCallback} that does nothing; callers override what they need.
 */
public class DefaultRequestCallback<T> implements IRequestCallback<T> {

    @Override
    public void preExecute() {
    }

    @Override
    public void onSuccessInBackground(T result) {
    }

    @Override
    public void onFailInBackground(T result) {
    }

    @Override
    public void onSuccessUi(T result) {
    }

    @Override
    public void onFailUi(T result) {
    }

    @Override
    public void onNoConnection() {
    }
}

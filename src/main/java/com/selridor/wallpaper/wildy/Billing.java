/*
 * Wraps IabHelper in-app billing for the four character SKUs, sharing one connection, one
 * inventory query and one cached Inventory among callers. connect queues listeners and starts at
 * most one helper connection at a time, replaying the stored success result to callers that arrive
 * once connected. retrieveInventoryAsync and purchase connect first when needed. The
 * asyncOperationInProgress flag lets only one inventory query start at once, and
 * finishAsyncOperation clears it and runs a disconnect that was asked for meanwhile. getPrice and
 * hasPurchased answer from the cached Inventory without contacting the service.
 */
package com.selridor.wallpaper.wildy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selridor.billing.Base64;
import com.selridor.billing.Base64DecoderException;
import com.selridor.billing.IabHelper;
import com.selridor.billing.IabHelper.OnBillingServiceConnectedListener;
import com.selridor.billing.IabHelper.OnBillingServiceDisconnectedListener;
import com.selridor.billing.IabHelper.OnIabPurchaseFinishedListener;
import com.selridor.billing.IabHelper.QueryInventoryFinishedListener;
import com.selridor.billing.IabResult;
import com.selridor.billing.Inventory;
import com.selridor.billing.Purchase;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class Billing implements OnBillingServiceConnectedListener, OnBillingServiceDisconnectedListener {
    static final String TAG = "WildyWallpaper/Billing";

    /**
     * Passed to launchPurchaseFlow; the purchase's activity result carries it back and is
     * forwarded to the helper through handleActivityResult.
     */
    static final int RC_REQUEST = 10001; // activity request code

    /**
     * Every inventory query asks for exactly these product ids.
     */
    static final String[] availableSkus = new String[] { "character.owl", "character.doggy", "character.kitty", "character.crow" };

    private final IabHelper iabHelper;
    private final Queue<OnBillingServiceConnectedListener> connectListenersQueue = new LinkedList<OnBillingServiceConnectedListener>();
    /**
     * Set by the first connect call that finds no connection and cleared when the helper reports
     * back, so concurrent callers only queue their listeners.
     */
    private final AtomicBoolean connectInProgress = new AtomicBoolean(false);
    /**
     * Holds only a successful result; it is replayed to listeners that call connect while already
     * connected.
     */
    private IabResult connectResult;
    private boolean connected = false;
    /**
     * Set by disconnect while an operation runs; finishAsyncOperation acts on it.
     */
    private boolean shouldDisconnect = false;
    /**
     * Last successfully queried Inventory, extended in place by successful purchases; null before
     * the first successful query and after dispose.
     */
    private Inventory inventory;    
    
    private final AtomicBoolean asyncOperationInProgress = new AtomicBoolean(false);
    private final Queue<QueryInventoryFinishedListener> queryInventoryListenersQueue = new LinkedList<QueryInventoryFinishedListener>();
    
    /**
     * The application context is used so the helper keeps no Activity; the key is Base64-decoded
     * and XOR-ed with 18 by decodePublicKey before the helper gets it.
     */
    Billing(Context ctx) {
        iabHelper = new IabHelper(ctx.getApplicationContext(),
                decodePublicKey("", 18));
    }

    public synchronized void connect(OnBillingServiceConnectedListener listener) {
        if (connected) {
            if (listener != null)
                listener.onBillingServiceConnected(connectResult);
        } else {
            if (listener != null)
                connectListenersQueue.add(listener);
            
            if (connectInProgress.compareAndSet(false, true))
                iabHelper.connect(this, this);
        }
    }
    
    public synchronized void disconnect() {
        if (asyncOperationInProgress.get()) {
            // wait for operation to be finished then disconnect
            shouldDisconnect = true;
        } else {
            if (iabHelper != null) {
                iabHelper.disconnect();
                connected = false;
                connectResult = null;
            }
        }
    }
    
    @Override
    public synchronized void onBillingServiceConnected(IabResult result) {
        // A failure leaves connected false, so a later connect starts a new attempt once the
        // in-progress flag is cleared below.
        if (result.isSuccess()) {
            connected = true;
            connectResult = result;
        }
        
        // Every queued listener gets the result, whether it succeeded or failed.
        for (OnBillingServiceConnectedListener listener : connectListenersQueue) {
            listener.onBillingServiceConnected(result);
        }

        connectInProgress.set(false);
    }

    @Override
    public synchronized void onBillingServiceDisconnected() {
        // Dropping the state here makes the next connect or query reconnect instead of using a
        // dead connection.
        connected = false;
        connectResult = null;
    }

    public synchronized void retrieveInventoryAsync(final QueryInventoryFinishedListener listener) {
        // querySkuDetails defaults to true.
        retrieveInventoryAsync(true, listener);
    }

    public synchronized void retrieveInventoryAsync(final boolean querySkuDetails,
            final QueryInventoryFinishedListener listener) {
        if (connected) {
            internalRetrieveInventoryAsync(querySkuDetails, listener);
        } else {
            connect(new OnBillingServiceConnectedListener() {
                @Override
                public void onBillingServiceConnected(IabResult result) {
                    // If connecting fails, the caller's listener is never called.
                    if (result.isSuccess())
                        internalRetrieveInventoryAsync(querySkuDetails, listener);
                }
            });
        }
    }
    
    private synchronized void internalRetrieveInventoryAsync(final boolean querySkuDetails,
            final QueryInventoryFinishedListener listener) {
        // The listener is queued before the check, so a caller arriving during a running query
        // gets that query's result.
        if (listener != null)
            queryInventoryListenersQueue.add(listener);
        
        if (asyncOperationInProgress.compareAndSet(false, true)) {
            iabHelper.queryInventoryAsync(querySkuDetails, Arrays.asList(availableSkus),
                    new QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // The cached inventory is replaced only on success; on failure the old one
                    // stays, though listeners still get the result and inv.
                    if (result.isSuccess())
                        inventory = inv;
                    
                    // Listeners run and the flag clears under the Billing lock, so no new query or
                    // disconnect interleaves with them.
                    synchronized (Billing.this) {
                        for (QueryInventoryFinishedListener listener : queryInventoryListenersQueue) {
                            listener.onQueryInventoryFinished(result, inv);
                        }
    
                        finishAsyncOperation();
                    }
                }
            });
        }
    }

    public synchronized void purchase(final Activity act, final String sku,
        final OnIabPurchaseFinishedListener listener) {
        // While an operation is in progress, the purchase request is dropped and its listener
        // never called.
        if (! asyncOperationInProgress.get()) {
            if (connected) {
                internalPurchase(act, sku, listener);
            } else {
                connect(new OnBillingServiceConnectedListener() {
                    @Override
                    public void onBillingServiceConnected(IabResult result) {
                        if (result.isSuccess())
                            internalPurchase(act, sku, listener);
                    }
                });
            }
        }
    }
    
    private synchronized void internalPurchase(final Activity act, final String sku,
        final OnIabPurchaseFinishedListener listener) {
        iabHelper.launchPurchaseFlow(act, sku, RC_REQUEST, new OnIabPurchaseFinishedListener() {            
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // Adding the purchase to the cached inventory makes hasPurchased true for that sku
                // without a new query; with no inventory yet, nothing is recorded.
                if (result.isSuccess() && inventory != null)
                    inventory.addPurchase(purchase);                    

                synchronized (Billing.this) {
                    if (listener != null) {
                        listener.onIabPurchaseFinished(result, purchase);
                    }
                    
                    // Clears the in-progress flag and performs any deferred disconnect.
                    finishAsyncOperation();
                }
            }
        });
    }
    
    private synchronized void finishAsyncOperation() {
        asyncOperationInProgress.set(false);
        
        if (shouldDisconnect)
            disconnect();
    }
    
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public String getPrice(String sku) {
        // Null until a cached inventory holds details for sku.
        return inventory != null && inventory.hasDetails(sku) ? inventory.getSkuDetails(sku).getPrice()
                : null;
    }

    public boolean hasPurchased(String sku) {
        return inventory != null && inventory.hasPurchase(sku);       
    }

    public synchronized void dispose() {
        // The disconnect may be deferred if an operation is running, but the inventory is dropped
        // at once, so getPrice returns null and hasPurchased false from here on.
        disconnect();
        inventory = null;
    }
    
    static private String decodePublicKey(String key, int xor) {
        String decodedKey = null;
        try {
            // Returns null on invalid Base64; the decoded bytes become a String in the platform
            // default charset.
            decodedKey = new String(Base64.decode(key));
        } catch (Base64DecoderException e) {
            e.printStackTrace();
            return null;
        }

        // XOR
        char[] buffer = decodedKey.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            // Each char is XOR-ed with xor, so applying the same value again restores the input;
            // for example 'A' (65) ^ 18 gives 83, 'S'.
            buffer[i] = (char) (buffer[i] ^ xor);
        }
        return String.valueOf(buffer);
    }
}

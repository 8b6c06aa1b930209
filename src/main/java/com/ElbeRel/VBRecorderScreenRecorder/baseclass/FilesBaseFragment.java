/*
 * Shows a list of media items in the frag_photos layout and loads them on a background thread.
 * onStart creates a main-thread Handler, registers a ContentObserver on the external video
 * MediaStore URI and starts a load. Each load first interrupts and joins any running loader, then
 * runs the subclass's fetchFromCursor on a new thread and posts FETCH_COMPLETED back to the
 * Handler. onStop aborts the loader, unregisters the observer and drops queued messages.
 * Subclasses supply fetchFromCursor and fetchCompleted and may set adapter.
 */
package com.ElbeRel.VBRecorderScreenRecorder.baseclass;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ElbeRel.VBRecorderScreenRecorder.R;
import com.ElbeRel.VBRecorderScreenRecorder.adapter.CustomImageSelectBucketAdapter;
import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;

public abstract class FilesBaseFragment extends Fragment {

    /**
     * Set by ButterKnife.bind in onCreateView, so this and the other view fields are null until
     * the view exists.
     */
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    @BindView(R.id.recyclerViewSelected)
    protected RecyclerView recyclerViewSelected;

    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;

    @BindView(R.id.txtNoItems)
    protected TextView txtNoItems;

    protected Handler handler;
    /**
     * Message codes passed from the loader thread to handler; they only need to differ from each
     * other.
     */
    private final int FETCH_STARTED = 2001;
    private final int FETCH_COMPLETED = 2002;

    protected AppUtilityMethods appUtilityMethods;

    /**
     * Created in onStart and cleared in onStop, so each start registers a new observer.
     */
    protected ContentObserver observer;

    /**
     * Assigned by subclasses. While it is null, a load shows the progress bar and notifyAdapter
     * does nothing.
     */
    protected CustomImageSelectBucketAdapter adapter;

    /**
     * The most recent loader thread; abortLoading stops it before a new one starts, so at most one
     * loader runs at a time.
     */
    protected Thread thread;

    public FilesBaseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUtilityMethods = AppUtilityMethods.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_photos, container, false);
        // Binding before returning makes the views non-null by the time onStart's handler can
        // touch them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A Handler built without a Looper uses the calling thread's Looper, which is the main
        // thread in onStart, so handleMessage may update views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FETCH_STARTED:
                        progressBar.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        break;

                    case FETCH_COMPLETED:
                        progressBar.setVisibility(View.GONE);

                        // Only a load that finishes while recyclerView has no adapter calls
                        // fetchCompleted. Once an adapter is set, a reload only hides the progress
                        // bar.
                        if (recyclerView.getAdapter() == null) {
                            fetchCompleted();
                        }
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // Passing handler makes onChange run on the main thread, so loadFiles, including its join,
        // runs there too.
        observer = new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        loadFiles();
                    }
                };

        // With notifyForDescendants false, only changes reported for this exact URI trigger a
        // reload.
        getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, observer);

        // loading begins!
        loadFiles();
    }

    private void loadFiles(){
        abortLoading();

        ImageLoaderRunnable imageLoaderRunnable = new ImageLoaderRunnable();
        thread = new Thread(imageLoaderRunnable);
        thread.start();
    }

    protected abstract void fetchFromCursor();

    /**
     * interrupt only sets a flag. run checks it before fetchFromCursor, so a fetch already in
     * progress keeps going, and join blocks the caller until the thread ends.
     */
    private void abortLoading() {
        if (thread == null)
            return;

        if (thread.isAlive()) {
            thread.interrupt();

            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // abort running thread
        abortLoading();

        getActivity().getContentResolver().unregisterContentObserver(observer);
        observer = null;

        if (handler != null) {
            // Removes any FETCH message still queued, so no view update arrives after the fragment
            // stops.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private class ImageLoaderRunnable implements Runnable {

        @Override
        public void run() {

            // Background priority keeps the scan from competing with UI work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // The spinner appears only on a load with no adapter, so reloads keep the current list
            // on screen.
            if (adapter == null) {
                Message message = handler.obtainMessage();
                message.what = FETCH_STARTED;
                message.sendToTarget();
            }

            // check if this thread is interrupted
            if (Thread.interrupted())
                return;

            // Runs on this worker thread, so the subclass must not touch views here.
            fetchFromCursor();

            Message message = handler.obtainMessage();
            message.what = FETCH_COMPLETED;
            message.sendToTarget();

            // check if this thread is interrupted
            if (Thread.interrupted()) {
                return;
            }
        }
    }

    /**
     * Called on the main thread after a load that finished while recyclerView had no adapter.
     */
    protected abstract void fetchCompleted();

    /**
     * Lets other code refresh the list after changing its data. It does nothing while adapter is
     * null.
     */
    public void notifyAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}

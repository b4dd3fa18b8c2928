/*
 * Runnable handed to showRetry after a network error; running it resends the delete for the
 * listener's post.
 */
package app.adapters;

class DeleteErrorRetry implements Runnable
{

    final DeleteErrorListener listener;

    @Override
    public void run()
    {
        listener.adapter.deletePost(listener.context, listener.postId);
    }

    DeleteErrorRetry(DeleteErrorListener errorListener)
    {
        listener = errorListener;
    }
}

/*
 * Completable that waits for one value from a SingleSource, maps it to a CompletableSource and
 * relays that completable's completion or error downstream. A single FlatMapCompletableObserver
 * acts as the observer of both the Single and the inner completable. Its AtomicReference holds
 * whichever upstream Disposable is current, so dispose cancels whichever stage is running. Errors
 * from the Single, the mapper or the inner completable all reach downstream.onError.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class SingleFlatMapCompletable<T> extends LazyCompletable {

    public final SingleSource<T> source;

    public final Function<? super T, ? extends CompletableSource> mapper;

    public SingleFlatMapCompletable(SingleSource<T> source, Function<? super T, ? extends CompletableSource> mapper) {
        this.source = source;
        this.mapper = mapper;
    }
    
    @Override
    public void subscribeActual(CompletableObserver downstream) {
        FlatMapCompletableObserver<T> parent = new FlatMapCompletableObserver<T>(downstream, mapper);
        // Downstream receives the disposable before the source is subscribed, so it can cancel
        // while the Single is still pending.
        downstream.onSubscribe(parent);
        source.subscribe(parent);
    }
    
    public static final class FlatMapCompletableObserver<T>
    extends AtomicReference<Disposable>
    implements SingleObserver<T>, CompletableObserver, Disposable {

        private static final long serialVersionUID = -2177128922851101253L;

        public final CompletableObserver downstream;

        public final Function<? super T, ? extends CompletableSource> mapper;

        public FlatMapCompletableObserver(CompletableObserver actual, Function<? super T, ? extends CompletableSource> mapper) {
            this.downstream = actual;
            this.mapper = mapper;
        }
        
        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }
        
        @Override
        public void onComplete() {
            downstream.onComplete();
        }
        
        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }
        
        @Override
        public void onSubscribe(Disposable d) {
            // replace swaps in the new upstream without disposing the previous one, so the inner
            // completable's Disposable takes over from the Single's. If this observer is already
            // disposed, DisposableHelper disposes the incoming Disposable instead.
            DisposableHelper.replace(this, d);
        }
        
        @Override
        public void onSuccess(T value) {
            CompletableSource c;
            try {
                c = ObjectHelper.requireNonNull(mapper.apply(value), "The mapper returned a null CompletableSource");
            } catch (Throwable ex) {
                // Fatal errors are rethrown. Any other failure, including a null result from the
                // mapper, ends the stream through onError.
                Exceptions.throwIfFatal(ex);
                onError(ex);
                return;
            }
            // Skips subscribing the inner completable if downstream disposed while the mapper was
            // running.
            if (!isDisposed()) {
                c.subscribe(this);
            }
        }
    }
}

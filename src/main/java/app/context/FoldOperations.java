/*
 * Two fold steps chosen by kind: CONCAT_NAMES (0) builds a comma-separated string of elements, and
 * COMBINE (1) adds one element to an accumulated context.
 */
package app.context;

import functions.BinaryFunction;
import lambdas.LambdaBase;
import storage.PlaylistStore;

public final class FoldOperations extends LambdaBase implements BinaryFunction {
    public final int kind;
    public static final FoldOperations CONCAT_NAMES = new FoldOperations(0);
    public static final FoldOperations COMBINE = new FoldOperations(1);

    public FoldOperations(int kind) {
        this.kind = kind;
    }

    public final Object apply(Object acc, Object element) {
        CoroutineContext cons2;
        switch (kind) {
            case 0: {
                String acc2 = (String) acc;
                ContextElement element2 = (ContextElement) element;
                PlaylistStore.checkParam("acc", acc2);
                PlaylistStore.checkParam("element", element2);
                // An empty accumulator takes the first element's text as is, so folding e1 then e2
                // from "" gives "e1, e2" with no leading comma.
                return acc2.length() == 0 ? element2.toString() : acc2 + ", " + element2;
            }
            default: {
                CoroutineContext acc3 = (CoroutineContext) acc;
                ContextElement element3 = (ContextElement) element;
                PlaylistStore.checkParam("acc", acc3);
                PlaylistStore.checkParam("element", element3);
                // Any element with the same key is dropped first, so the new one replaces it
                // rather than sitting beside it.
                CoroutineContext cons = acc3.minusKey(element3.getKey());
                EmptyContext emptyContext = EmptyContext.INSTANCE;
                if (cons == emptyContext) {
                    cons2 = element3;
                } else {
                    // The element under FIRST_INSTANCE is kept outermost: with acc = {I, A} and
                    // new B, left is {A} and the result is CombinedContext(I, CombinedContext(B,
                    // A)).
                    BidiElement interceptor = (BidiElement) cons.get(BidiDirectionality.FIRST_INSTANCE);
                    if (interceptor == null) {
                        cons2 = new CombinedContext(element3, cons);
                    } else {
                        CoroutineContext left = cons.minusKey(BidiDirectionality.FIRST_INSTANCE);
                        if (left == emptyContext) {
                            cons2 = new CombinedContext(interceptor, element3);
                        } else {
                            cons2 = new CombinedContext(interceptor, new CombinedContext(element3, left));
                        }
                    }
                }
                return cons2;
            }
        }
    }
}

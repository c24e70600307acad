// Stand-in for com.oreooo.library (an MVP base library no registry serves): only what the app calls.
package com.oreooo.library.MvpBase;

/** 界面与 Presenter 的约定：Presenter 收下界面，界面自己订阅与退订 */
public interface BaseContract {
    interface BasePresenter {
        void setView(BaseView view);
    }

    interface BaseView {
        void subscribe();

        void unsubscribe();
    }
}

/*
 * Tab with five text buttons, each opening a web page from Constant in a WebViewDialogFragment
 * built by the base create method. onCreateView inflates the layout, looks up the buttons, then
 * registers this fragment as their click listener. onClick maps the clicked id to a URL and shows
 * the dialog through the activity's support fragment manager.
 */
package fox.app.router.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velraria.nativeui.util.Constant;

import fox.app.R;
import fox.core.view.WebViewDialogFragment;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTvWhiteCollar;
    private TextView mTvMoney;
    private TextView mTvFinancial;
    private TextView mTvLoan;
    private TextView mTvBankCard;
    /**
     * Used both as the dialog's container id and as its fragment tag, so all five buttons share
     * one id.
     */
    private final String DEFAULT_WEBID = "id_wvobj12223";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. initView must run before initListener, or the listener calls
        // would hit null fields.
        View v = inflater.inflate(R.layout.fragment_main, null);
        intData();
        initView(v);
        initListener();
        return v;
    }

    private void initListener() {
        mTvWhiteCollar.setOnClickListener(this);
        mTvMoney.setOnClickListener(this);
        mTvFinancial.setOnClickListener(this);
        mTvLoan.setOnClickListener(this);
        mTvBankCard.setOnClickListener(this);
    }


    private void initView(View v) {
        mTvWhiteCollar = v.findViewById(R.id.tv_white_collar);
        mTvMoney = v.findViewById(R.id.tv_money);
        mTvFinancial = v.findViewById(R.id.tv_financial);
        mTvLoan = v.findViewById(R.id.tv_loan);
        mTvBankCard = v.findViewById(R.id.tv_bank_card);
    }


    private void intData() {
    }

    /**
     * Dispatch by view id; an id matching none of the five buttons does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_white_collar) {
            // With a null style the dialog gets width and height 0. create returns null when the
            // fragment has no context, hence the check.
            WebViewDialogFragment dialog = create(Constant.MAIN_FRAGMENT_URL_PERSON, DEFAULT_WEBID,null,null);
            if (dialog != null) {
                dialog.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        }  else if(v.getId() == R.id.tv_money){
            WebViewDialogFragment dialog = create(Constant.MAIN_FRAGMENT_URL_MONKEY, DEFAULT_WEBID,null,null);
            if (dialog != null) {
                dialog.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        }else if (v.getId() == R.id.tv_financial){
            WebViewDialogFragment dialog = create(Constant.MAIN_FRAGMENT_URL_FINANCIAL, DEFAULT_WEBID,null,null);
            if (dialog != null) {
                dialog.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        }else if (v.getId() == R.id.tv_loan){
            WebViewDialogFragment dialog = create(Constant.MAIN_FRAGMENT_URL_LOAN, DEFAULT_WEBID,null,null);
            if (dialog != null) {
                dialog.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        }else if (v.getId() == R.id.tv_bank_card){
            WebViewDialogFragment dialog = create(Constant.MAIN_FRAGMENT_URL_CARD, DEFAULT_WEBID,null,null);
            if (dialog != null) {
                dialog.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        }
    }
}

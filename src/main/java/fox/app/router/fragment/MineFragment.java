/*
 * Tab with five text buttons. Four of them open pages from Constant in a WebViewDialogFragment
 * built by the base create method, and the fifth shows the status bar. onCreateView inflates the
 * layout, finds the views and only then sets this fragment as their click listener.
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
import fox.core.util.LogHelper;
import fox.core.util.StatusBarUtil;
import fox.core.view.WebViewDialogFragment;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvAccount;
    private TextView mTvFinancial;
    private TextView mTvTransfer;
    private TextView mTvIncome;
    private TextView mTvStatusbar;
    /**
     * Container id and fragment tag for every dialog this fragment opens, distinct from
     * MainFragment's.
     */
    private final String DEFAULT_WEBID = "id_wvobj12345";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent. initView must precede initListener, or the listener calls hit
        // null fields.
        View v = inflater.inflate(R.layout.fragment_web_mine, null);
        initView(v);
        initListener();
        return v;
    }

    private void initView(View v) {
        mTvAccount = v.findViewById(R.id.tv_account_preview);
        mTvFinancial = v.findViewById(R.id.tv_financial_products);
        mTvTransfer = v.findViewById(R.id.tv_transfer_accounts);
        mTvIncome = v.findViewById(R.id.tv_income_out_detail);
        mTvStatusbar = v.findViewById(R.id.tv_test_statusbar);
    }

    private void initListener() {
        mTvAccount.setOnClickListener(this);
        mTvFinancial.setOnClickListener(this);
        mTvTransfer.setOnClickListener(this);
        mTvIncome.setOnClickListener(this);
        mTvStatusbar.setOnClickListener(this);
    }

    /**
     * Dispatch by view id; an id outside these five does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_account_preview) {
            // A null style leaves width and height at 0 in create. A null result means the
            // fragment has no context, and then nothing is shown.
            WebViewDialogFragment dialog = create(Constant.MINE_ACCOUNT_PREVIEW, DEFAULT_WEBID,null,null);
            if (dialog != null) {
                dialog.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        } else if (v.getId() == R.id.tv_financial_products) {
            WebViewDialogFragment dialog = create(Constant.MINE_FINANCIAL_PRODUCTS, DEFAULT_WEBID,null,null);
            if (dialog != null) {
                dialog.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        } else if (v.getId() == R.id.tv_transfer_accounts){
            WebViewDialogFragment dialog = create(Constant.MINE_TRANSFER_ACCOUNTS, DEFAULT_WEBID,null,null);
            if (dialog != null) {
                dialog.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        }else if (v.getId() == R.id.tv_income_out_detail){
            WebViewDialogFragment dialog = create(Constant.MINE_INCOME_DETAIL, DEFAULT_WEBID,null,null);
            if (dialog != null) {
                dialog.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        }else if (v.getId() == R.id.tv_test_statusbar){
            // Not a web page: this branch calls StatusBarUtil.showStatusBar with true on the host
            // activity and logs it.
            StatusBarUtil.showStatusBar(getActivity(),true);
            LogHelper.info(MineFragment.class," statusBar show true");
        }
    }
}

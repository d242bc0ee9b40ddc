/*
 * Binds a ranked list of users' leaderboard points to RecyclerView rows that show rank, name,
 * points and photo. The rank comes from list position, so the order of the caller's list decides
 * the standings. The top three rows show medal images in place of the number.
 */
package in.elsatec.elsatec;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LeaderBordAdapter extends RecyclerView.Adapter<LeaderBordAdapter.LeaderBordHolder> {
    private List<UserLeaderBordPoints> userLeaderBordPoints;
    private Context context;

    public LeaderBordAdapter(List<UserLeaderBordPoints> userLeaderBordPoints) {
        this.userLeaderBordPoints = userLeaderBordPoints;

    }

    @Override
    public LeaderBordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is kept here for use when binding, so binding relies on a holder having been
        // created first.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_user_info_for_leader_board, parent, false);

        return new LeaderBordHolder(view);
    }

    @Override
    public void onBindViewHolder(LeaderBordHolder holder, int position) {

        // Ranks are shown 1-based, so position 0 displays 1.
        holder.tvPosition.setText(String.valueOf(position + 1));
        holder.tvName.setText(userLeaderBordPoints.get(position).getName());
        holder.tvPoint.setText(String.valueOf(userLeaderBordPoints.get(position).getPoint()));
        Picasso.with(context).load(userLeaderBordPoints.get(position).getPhotoUrl()).into(holder.profileImage);
        // Visibility is set in both branches because holders are recycled. A holder that showed a
        // medal at position 1 may be reused at position 10 and must show the number again.
        if (position < 3) {
            holder.tvPosition.setVisibility(View.GONE);
            holder.ivMeadel.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.ivMeadel.setImageDrawable(context.getResources().getDrawable(R.drawable.first_meadel));
            }
            if (position == 1) {
                holder.ivMeadel.setImageDrawable(context.getResources().getDrawable(R.drawable.second_medel));
            }
            if (position == 2) {
                holder.ivMeadel.setImageDrawable(context.getResources().getDrawable(R.drawable.third_medel));
            }
        } else {
            holder.tvPosition.setVisibility(View.VISIBLE);
            holder.ivMeadel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return userLeaderBordPoints.size();
    }

    /**
     * Holds the row's widgets so findViewById runs once per row view and not on every bind.
     */
    class LeaderBordHolder extends RecyclerView.ViewHolder {
        CircleImageView profileImage;
        TextView tvName, tvPoint, tvPosition;
        ImageView ivMeadel;


        public LeaderBordHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.user_profile_image_custom_leaderboard);
            tvName = itemView.findViewById(R.id.tv_user_name_custom_leaderboard);
            tvPoint = itemView.findViewById(R.id.tv_user_points_custom_leaderboard);
            tvPosition = itemView.findViewById(R.id.tv_user_league_position_custom_leaderboard);
            ivMeadel = itemView.findViewById(R.id.iv_custom_meadel_user_leaderboard);
        }
    }
}

/*
 * Adapter that draws one row per League with its name, winning price, joining price, status and
 * comment. The team count fields are filled in but hidden.
 */
package in.elsatec.elsatec;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class LeaguesAdapter extends BaseAdapter{

    /**
     * The constructor keeps the caller's list itself, so changes to it appear on the next redraw.
     */
    List<League> leagueList;

    public LeaguesAdapter(List<League> leagueList){
        this.leagueList = leagueList;
    }
    @Override
    public int getCount() {
        return leagueList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so callers must index leagueList
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated for every position, and convertView is ignored.
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_league_display,parent,false);

        TextView tvLeagueName = view.findViewById(R.id.tv_league_name);
        TextView tvWinningPrice = view.findViewById(R.id.tv_winning_price);
        TextView tvJoiningPrice = view.findViewById(R.id.tv_joining_price);
        TextView tvNoOfTeam = view.findViewById(R.id.tv_total_team);
        TextView tvNoOfTeamJoined = view.findViewById(R.id.tv_joined_team);
        TextView tvLeagueStatus = view.findViewById(R.id.tv_league_statues_custom_league);
        TextView tvLeagueComment = view.findViewById(R.id.tv_league_comment_custom_league);

        // Both team count views are hidden here even though text is set on them below.
        tvNoOfTeamJoined.setVisibility(View.GONE);
        tvNoOfTeam.setVisibility(View.GONE);

        tvLeagueName.setText(leagueList.get(position).getLeagueName());
        tvWinningPrice.setText(leagueList.get(position).getWiningPrice());
        tvJoiningPrice.setText(leagueList.get(position).getJoiningPrice());
        tvNoOfTeam.setText(leagueList.get(position).getNoOfTeam());
        tvNoOfTeamJoined.setText(leagueList.get(position).getNoOfTeamJoined());
        tvLeagueStatus.setText(leagueList.get(position).getLeagueStatus());
        tvLeagueComment.setText(leagueList.get(position).getComment());

        return view;
    }
}

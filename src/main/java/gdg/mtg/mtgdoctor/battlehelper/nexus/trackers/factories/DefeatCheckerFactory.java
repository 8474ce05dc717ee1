/*
 * Holds, for the whole process, the defeat checker other code should use. It starts as a
 * BasicPlayerDefeatChecker and setDefault can replace it.
 */
package gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.factories;

import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.checkers.BasicPlayerDefeatChecker;
import gdg.mtg.mtgdoctor.battlehelper.nexus.trackers.checkers.IDefeatChecker;

public class DefeatCheckerFactory implements IDefeatCheckerFactory{
    private IDefeatChecker mDefeatChecker;

    private DefeatCheckerFactory(){
        setDefault(new BasicPlayerDefeatChecker());
    }

    /**
     * The holder class delays building the instance until the first getInstance call, and class
     * initialisation makes sure it is built once.
     */
    private static class Holder{
        private static final DefeatCheckerFactory INSTANCE = new DefeatCheckerFactory();
    }

    public static DefeatCheckerFactory getInstance(){
        return Holder.INSTANCE;
    }

    @Override
    public IDefeatChecker getDefault(){
        return mDefeatChecker;
    }

    @Override
    public void setDefault(IDefeatChecker defeatChecker){
        mDefeatChecker = defeatChecker;
    }
}

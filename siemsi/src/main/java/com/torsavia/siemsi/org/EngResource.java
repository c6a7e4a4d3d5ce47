/*
 * Supplies the English interface text, English image ids and English fortune slips by filling, in
 * its constructor, the fields it inherits from Resource. It has no methods of its own, so all its
 * data is set once when an instance is built. Shared creates one instance when it loads and
 * returns that same object from getResource whenever the language is eng, so every caller reads
 * and shares one copy of these values.
 */
package com.torsavia.siemsi.org;

import com.torsavia.siemsi.R;
import com.torsavia.siemsi.component.Resource;
import com.torsavia.siemsi.component.RowItem;

/**
 * Declares no fields of its own; everything assigned below belongs to Resource, so a Resource
 * field that is not assigned here keeps whatever value Resource's own initialisation gives it.
 */
public class EngResource extends Resource {

	/**
	 * Java runs Resource's no-argument constructor before this body, so each assignment here
	 * overwrites any value that constructor or Resource's field initialisers set. Each call builds
	 * new countries and cards arrays, so two EngResource instances never share those arrays.
	 */
	public EngResource() {
		
		// Each literal in this block is this subclass's value for a Resource field; changing one
		// alters only EngResource objects and leaves Resource and other subclasses with their own
		// values.
		AppName = "Siemsi HoroScope";
		OptionText = "Select Background";
		confirmExitAppText = "Do you want to exit ?";
		confirmChangeBackgroundText = "Confirm save as Background ?";
		saveMsgText = "Save Complete";
		YesText = "Yes";
		NoText = "No";
		OKText = "OK";
		// Keeps a trailing space after the colon, so a value appended to this string is separated
		// from the colon by one space; for example, appending "7" gives "No : 7".
		titleText = "No : ";
		
		// These three assignments fill slip-related text fields under the names cardWriter,
		// writerAddress and noCardText, which are used as they stand.
		cardWriter = "FORTUNE TELLING SLIP";
		writerAddress = "";
		noCardText = "No Save";
		
		// Each R.drawable constant is an int id the Android build generates from an image in the
		// drawable resources; a reference to a drawable that does not exist stops the build, so
		// renaming an image means changing its name here too.
		SplashId = R.drawable.splash_eng;
		ShakeBoxId = R.drawable.eng;
		// The four button ids use drawables named with an onclick prefix and an _eng suffix,
		// matching the _eng suffix of the splash and shake box images above.
		ReadButtonId = R.drawable.onclickread_eng;
		SaveButtonId = R.drawable.onclicksave_eng;
		NoButtonId = R.drawable.onclickno_eng;
		OKButtonId = R.drawable.onclickok_eng;
		// Unlike the other image ids in this block, this one names the drawable with the _thai
		// suffix rather than an _eng one.
		LanguageButtonId = R.drawable.onclicklanguage_thai;
		
		// Holds ten labels under the field name countries; entries 1 to 9 begin with a space so
		// all ten are 20 characters long, for example " 1.Set as background" and "10.Set as
		// background" both count 20. The number in each label is its array index plus one, so
		// index 0 holds label 1 and index 9 holds label 10.
		countries = new String[] { " 1.Set as background", " 2.Set as background", " 3.Set as background", " 4.Set as background", " 5.Set as background",
				" 6.Set as background", " 7.Set as background", " 8.Set as background", " 9.Set as background", "10.Set as background" };

		
		// Holds 28 RowItem entries titled "No.1" to "No.28" in order, so the slip titled No.n sits
		// at index n-1 and valid indexes run 0 to 27. Each entry passes -1 first, the title second
		// and the slip text third. Each text starts with a tab, and its pieces are joined with +
		// and no separator, so where a piece has no trailing space its last character meets the
		// next piece's first, as "prevail," then "Whatever" gives "prevail,Whatever". Appending a
		// slip with the next title keeps index and number aligned.
		cards = new RowItem[]{
				  new RowItem(-1, "No.1", "	This first slip is your wish fulfilled. Supportive guardian are predicted to prevail,"
		  				+"Whatever you intend to undertake, Will be successful as expected."
			    		+"With showness your goal will attained, Rejoicing will be joined in by all your friends. "
			    		+"Happiness is yours every month of the year,  If asked about sickness you sadly fear,"
			    		+"Getting better should thus appear.  If asked about lost debtors and kin,"
			    		+"As unexpected visitors their faces will be seen. Having luck, If asked with gentle words,"
			    		+"Slowly, slowly, your windfall will be heard. Then, loud laughter of folk are funnily burst."
			    		+"Love mate if asked, he’s good as if you two were matched. Begging to end number one slip that you catch. "),
			    		
			    new RowItem(-1, "No.2", "	Number two over you the moonlight shines."
			    		+"Comparable to trees that almost die,"
			    		+"Suddenly they survive and live as they used to be,"
			    		+"Flowers and leaves spring out in glee."
			    		+"Touches of dew and breeze fragrance increase and are blown,"
			    		+"Like an old mirror kept as discarded or disowned;"
			    		+"It needs rubbing before its beauty is shone,"
			    		+"Whatever you want to do, unity of heart’s is the clue,"
			    		+"Consultation and respect is what you should do."
			    		+"Satisfaction and contentment you most likely reach."
			    		+"If asked about a sick person, his sickness will decrease."
			    		+"About debtors and lost friends surely you will meet:"
			    		+"Life partner asked about will be unsuccessful and finished."
			    		+"If you asked about luck the answer is “good”"
			    		+"Prediction number two now ends as it should."),
			    
			    new RowItem(-1, "No.3", "	Number three is difficulty and trouble."
			    		+"Whatever business launched will be useless and struggle."
			    		+"Someone aims to destroy you every single day;"
			    		+"You can’t eat nor sleep, suffering come back to stay."
			    		+"Not a moment of happiness as if death is near."
			    		+"But a question on legal dispute no need to fear,"
			    		+"Allowance is made and defeating the case same clear."
			    		+"A visit to anyone not at all hard to make."
			    		+"If asked about debtors, away from you they have fled;"
			    		+"As presaged, not right now will those debtors be met."
			    		+"And luck for you is also too difficult to get."
			    		+"Partner to love and adore of asked to predict,"
			    		+"Very bad and not what you would aim to pick."
			    		+"Keep calm for a time and things will get better."
			    		+"Prediction number three is now over."),
	
        	new RowItem(-1, "No.4", "	Number  four is like being far from your dear mate,"
					+"Seeing each other again is almost hopeless."
					+"Like a flock of chickens roaming freely and wild."
					+"One far parted from the group living a life as exiled."
					+"Meeting with friends again will take a long while;"
					+"Then happiness and glory will survive and shine"
					+"Whatever you do, it needs unity of the hearts;"
					+"Following are what is predicted to regards:"
					+"Don’t walk in front as it’s said to be bad,"
					+"Be an alert followers so you can escape in a flash."
					+"Like the moon floating upwards over the clouds,"
					+"The sun’s rays shine down on earth and around."
					+"About a sick person, be happy,  he will recover."
					+"On legal disputes if you asked for the answer,"
					+"Don’t  ever worry, you’ll be the winner."
					+"About those who escaped and distantly fled,"
					+"Seeing them again, the answer is “NOT YET”"
					+"Baby in the womb you are expecting,"
					+"It looks like a boy the mother is carrying."
					+"Prediction number four is now ending."),	
									    
			    new RowItem(-1, "No.5", "	Number five as described in writing,"
			    		+"No one to harm you as you are imagining."
			    		+"No use to worry and keep the fear boiling."
			    		+"If you want to have other people’s buffalo,"
			    		+"Your horse will be taken away from its meadow."
			    		+"Be careful with anyone with whom you will meet;"
			    		+"Follow old customs in weighting his words and speech."
			    		+"On mate to marry, you two are still far apart,"
			    		+"Watch out, he won’t fulfill the desire of your heart."
			    		+"About debtors away from you, they have fled,"
			    		+"Searching for them is useless, they will not be met."
			    		+"On luck if asked, that is hard to achieve;"
			    		+"It’s miserably toiling so make allowance for grief."
			    		+"Question on the darling baby in the womb,"
			    		+"By all means, it’ s a girl, number five informs."),
			    		
			    new RowItem(-1, "No.6", "	Number six is mind-twisting and filled with doubt,"
			    		+"Don’t keep changing and stop fretting about."
			    		+"It takes time for your desire to accomplish,"
			    		+"Presently things are senseless and foolish."
			    		+"If uncertain and restless it will make you blue,"
			    		+"Asking for luck, achieving it, is predicted for you."
			    		+"If asked about friends and cluttering debtors,"
			    		+"Meeting with them, for sure you will encounter."
			    		+"Don’t be willy nilly, should your wish be fulfilled,"
			    		+"Whoever gets this slip nothing has been concealed,"
			    		+"Everything’ s true, what you’ll get is real."
			    		+"Question of a sick person, be happy, he’ll recover,"
			    		+"Satisfaction, happiness radiates like flying colors."
			    		+"Life partner is good, whoever you will pick,"
			    		+"This is the end of prediction number six. "),
			    		
			    new RowItem(-1, "No.7", "	Number seven ends sorrow with a flow of happiness,"
			    		+"Family and friends rejoice and celebrate."
			    		+"But you are moody and restless."
			    		+"Make merit and give alms as you deem best;"
			    		+"Contentment and success may thus be attained."
			    		+"Don’t be greedy and covetous or you’ll suffer the pain."
			    		+"This edition should be heeded; by listening you gain."
			    		+"Like planting fruit trees near the house you maintain;"
			    		+"Life should be happy in everything that remains."
			    		+"Asked about luck, the answer is “Excellent”"
			    		+"On items lost, you will find them again."
			    		+"About a mate to marry, Love and adore,"
			    		+"A really good person, you’ll get what you wish for."
			    		+"On a sick person, he(she)’ll speedily recover;"
			    		+"On other questions asked, “ALSO GOOD” is the answer."),
			    		
			    new RowItem(-1, "No.8", "	Number eight is that whatever you acquire,"
			    		+"Happiness and joy comes second in line."
			    		+"This is like the tree with golden fruit,"
			    		+"It’s life is shorten because it is severed from its main root."
			    		+"Pruning the plant as this is the dry season,"
			    		+"Re-locate the tree, it may result in fruition."
			    		+"Lost item if asked about, it’s difficult to find,"
			    		+"Love mate is not so good, if asked for reply."
			    		+"On a legal dispute, it’s dreadful lesson to learn,"
			    		+"Unsuccessful and hard, so escape and discern."
			    		+"About luck you asked about, the answer is “NO”,"
			    		+"Number eight is bad as it’s predicted to be so."),
			    
			    new RowItem(-1, "No.9", "	Number nine is obviously like fish in a pond,"
			    		+"Transforming to Naga as in time long-gone;"
			    		+"Whatever way you seek for wealth and luck,"
			    		+"Towards the south and west this slip instructs."
			    		+"Journey there and back is glorious and bright,"
			    		+"Like a ship goes out to sea voyaging far and wide."
			    		+"Following the winds, its destination is reached,"
			    		+"Naga and snake know how to transform as they wish ."
			    		+"Siphoning water a few times during dry season,"
			    		+"Most likely water will fill up in abundance."
			    		+"Asked about the one who far from you departed."
			    		+"Seeing him again is really not hard."
			    		+"If asked about someone to love and cherish,"
			    		+"In the distant future will this desire be accomplished."
			    		+"Asked for a sick person, his sickness seems permanent."
			    		+"Prediction for luck, yours is really excellent."
			    		+"For sure you wish will be fulfilled,"
			    		+"Determine to be industrious in all you pursue."
			    		+"Number nine is good as predicted for your view."),
			    
			    new RowItem(-1, "No.10", "	Number ten compares you to being deaf,"
			    		+"You dreamt when you soundly slept."
			    		+"It’s terribly hard to speak or opine,"
			    		+"Not knowing when or whether you would die."
			    		+"Asked about a baby “it’s a girl” , you are expecting."
			    		+"Lost item asked about, no use to keep searching,"
			    		+"It’s out of sight and too hard to look for,"
			    		+"About a sick person, recovering is hard, he’ll suffer more."
			    		+"If asked for someone to love and cherish,"
			    		+"This wish of yours will certainly be accomplished."
			    		+"Luck for you is not good, so you should not try."
			    		+"Determine to play safe, everyday that comes by."),
			    
			    new RowItem(-1, "No.11", "	Number eleven is like a moonlit night,"
			    		+"The clouds cover only part of the moon’s side,"
			    		+"Then rushing away and brightness survives."
			    		+"You get only what you did in your last life,"
			    		+"Not more, not less weighting fair indeed;"
			    		+"Future is good and goodness will increase."
			    		+"Formerly mother and child were in conflict,"
			    		+"Now, anything you do “Success” is predicted."
			    		+"Your love mate is good and would make you shine."
			    		+"On debtors, buddies and folks if asked for reply,"
			    		+"You should fulfill what you desire."
			    		+"About luck you asked, it’s extremely good,"
			    		+"“Beaming victory” is answered on legal dispute."
			    		+"This slip is all good like the color of gold,"
			    		+"Be considerate and courteous as you are told."),
			    
			    new RowItem(-1, "No.12", "	Number twelve says one walks in front as leader,"
			    		+"The other walks along as he is the follower."
			    		+"He’s as a deaf man who can’t express his feeling,"
			    		+"Saving anything is too hard, it’s a real suffering."
			    		+"There will be your upholder, this slip predicts,"
			    		+"Words spoken are those of dreamers, rather melancholic."
			    		+"When awaken life is full of agitation and worry,"
			    		+"So confused , senseless, wasting time being fussy."
			    		+"Asked about a mate to marry and love,"
			    		+"He’s so evil which the world should know about."
			    		+"Legal dispute is good that nothing can be compared."
			    		+"Friend to love as dear heart, if asked to declare,"
			    		+"This desire will be fulfilled, he (she)’s the one who cares."
			    		+"Any question you asked, detailed answer you’ll hear."
			    		+"Relatives you so miss, they’ll certainly appear."
			    		+"Your luck is not so good, as written in here."),
			    		
			    new RowItem(-1, "No.13", "	Number thirteen compares you to a tree,"
			    		+"No fruit nor flower comes out to see."
			    		+"Like plants that wilted in the dry season."
			    		+"Lack of rain, land is arid and abandoned."
			    		+"There’s only dew that touches the ground;"
			    		+"Don’t lose faith and go away, but stay around."
			    		+"Be patient and listen to words of advice,"
			    		+"In due course, business will be back in stride."
			    		+"Then you will not be sorry, angry and tight."
			    		+"So sad, if you do ask for a child,"
			    		+"No sign of pregnancy is the reply."
			    		+"Meeting with folks and friends is good, if asked,"
			    		+"Satisfaction on luck you will embark."
			    		+"Concerning a mate you asked is annoying;"
			    		+"Your desire to wed will not be soon happening."
			    		+"This is all that number thirteen is predicting."),
			    		
			    new RowItem(-1, "No.14", "	Number fourteen is like earth and sky,"
			    		+"Shame and strain weigh on your mind."
			    		+"Whoever you go out to see, what a surprise!"
			    		+"Their doors are always closed firmly and tight."
			    		+"You wouldn’t dare to call, for being afraid,"
			    		+"Waiting for instruction, you feel is best."
			    		+"Nothing seems to change nor remain certain."
			    		+"Like floating in a whirlpool of the ocean."
			    		+"Emotion displayed doesn’t correspond with your thinking."
			    		+"A mate to love and adore if asked for answering,"
			    		+"He is not good for you, he would do you only harm;"
			    		+"About a sick person, he’ll recover, so don’t be alarmed."
			    		+"About friends or debtors, if you want to know,"
			    		+"You’ll see them as you wish because this slip says so."
			    		+"Your luck is not so good, as this predicts."
			    		+"This is all it says in this slip you picked."),
			    	
			    new RowItem(-1, "No.15", "	Number fifteen as predicted in writing,"
			    		+"No need to worry over anything you are launching."
			    		+"Whatever you wish, delightfully you will get."
			    		+"Trading if you want to do, that’s one of the best."
			    		+"If asked for a son, he’s the one in the belly."
			    		+"Your wish will be fulfilled concerning love and your plan to marry."
			    		+"Asked for a lost item, it will be found."
			    		+"About luck if asked, the best of it will come around."
			    		+"About a sick person, like frog eggs ready to hatch."
			    		+"He will steadily recover from all sickness he catches."
			    		+"Your hop to meet your debtors is promising."
			    		+"Whoever gets this slip, it’s your fortune that you’re hearing."
			    		+"It’s full of everything that is really excellent."
			    		+"Life is peaceful and happiness will everyday happen."
			    		+"In addition, you are filled with joy and contentment."),
			    		
			    new RowItem(-1, "No.16", "	Number sixteen says satisfaction is reached,"
			    		+"Your supporting master will appear for you to meet."
			    		+"That person is noble, generous and kind,"
			    		+"His support is constant as his heart is divine;"
			    		+"Your future is prominent and prosperous,"
			    		+"Free from sorrow, worry and nothing to grudge."
			    		+"Satisfaction is reached as prediction is right,"
			    		+"About someone to love, adore and marry,"
			    		+"He’s splendid, perfect, he’ll make you happy."
			    		+"On your fortune, it is predicted to be lucky."
			    		+"Your legal dispute is not tricky or expanded."
			    		+"Defeating the case, for sure you can."
			    		+"Even more enquiry or investigation is made."
			    		+"Response is direct and right words are said."
			    		+"This slip is good as this prediction narrates."),
			    		
			    new RowItem(-1, "No.17", "	Number seventeen days your work is not accomplished,"
			    		+"Your loving kindness so confusing and in crisis."
			    		+"You put yourself in trouble, so be cautious."
			    		+"Be coo, do forward-thinking and don’t be too anxious."
			    		+"Take time, think, what should be for your best."
			    		+"When your aim is reached you can rejoice and celebrate."
			    		+"But you, yourself must be subdued and modest."
			    		+"What has been taken is as your blood and flesh."
			    		+"There’re only wounds of greed that you get."
			    		+"Asked about a sick person, he will recover."
			    		+"Your involvement in a legal dispute you asked for answer."
			    		+"By all means you’ll win, no need to worry about."
			    		+"On debtors, that’s not good without any doubt."
			    		+"Friends are also out of sight, they disappear,"
			    		+"About luck, it is good as predicted here."),
			    		
			    new RowItem(-1, "No.18", "	Number eighteen seeing rocks attached to treasures."
			    		+"Trying to take it out would be like a sinner." 
			    		+"Besides, it’s too difficult and hard"
			    		+"It will be a waste of time on your part" 
			    		+"Just as against the wind you push your boat,"
			    		+"Physical pain and aching is a real episode," 
			    		+"After a period of time, there’ll be a backer,"
			    		+"About a sick person, be happy, he’ll recover." 
			    		+"On irking legal disputes, consider escaping,"
			    		+"Concerning luck it is not good, it’s indicating." 
			    		+"Baby in the womb, he’s a boy" 
			    		+"Whoever gets this slip a “waiting technique” must be employed" 
			    		+"Set up your mind, you will attain what you desire."
			    		+"Take time, consider what this slip has verified." 
			    		+"Your life so scarce at first. But in the end wealth multiplies."),
			    		
			    new RowItem(-1, "No.19", "	Number nineteen says – as a human being"
			    		+"When life goes well, only the best is happening"
			    		+"Be cautious in whatever you may do"
			    		+"You will accomplish using slowness as the clue."
			    		+"Your folks and friends add happiness and joy"
			    		+"You’ll live a very long life without feeling annoyed."
			    		+"Asked about sickness “full recovery” is the answer"
			    		+"Your luck is achieved as perceived by this number."
			    		+"No more sorrow, only delight and happiness,"
			    		+"About a legal dispute it’s not so good as assessed."
			    		+"If asked about anybody you want to visit or meet."
			    		+"Your wish is not fulfilled your plan will not be complete."
			    		+"It’s beyond ability to think and express."
			    		+"But at the end things are good, secured and harmless."
			    		+"Beg to end number nineteen as narrated."),
			    		
			    new RowItem(-1, "No.20", "	Number twenty is seen as dishonest,"
			    		+"If you are strong, you might attain your guest."
			    		+"Be careful and alert wherever you may be" 
			    		+"As there is no supporter around for you to see."
			    		+"This number indicates that you are ill-fated;"
			    		+"Getting rid of bad omen through oil is suggested,"
			    		+"Filling oil in the lamp which is put for worshippers."
			    		+"Fulfillment should be attained in the future."
			    		+"Asked about a sick person he will happily recover,"
			    		+"If asked for a child it is extremely disappointing,"
			    		+"Your desire for one will not be fulfilling."
			    		+"If asked about luck with gentle words."
			    		+"It hasn’t been seen no matter how you search,"
			    		+"About disputes intended to legally fight,"
			    		+"You should win the case as prediction has cited,"
			    		+"Just offer oil as merit making and things will be alright."),
			    		
			    new RowItem(-1, "No.21", "	Number twenty one is like a freshly blooming flower,"
			    		+"The wing and the sun directly blows and shines over."
			    		+"It will not wilt or dry, don’t ever wonder:"
			    		+"It’s like baby birds learning how to fly up and down,"
			    		+"Getting hit by the wind so they fall on the ground."
			    		+"But in the future you will admire with delight,"
			    		+"That every day for them is comfort and pride "
			    		+"A sick person’s condition is light so you can feel relieved;"
			    		+"About a mate to cherish with love you will give,"
			    		+"You two are still far apart your desire won’t be achieved."
			    		+"About legal dispute it’s terribly hard to fight,"
			    		+"But for luck there is some for you as said and sight,"
			    		+"At least as seen now the amount is fair and right."
			    		+"Whoever gets this slip you’ll have nothing to lose;"
			    		+"Happiness and comfort will be attained as you choose."),
			    		
			    new RowItem(-1, "No.22", "	Number twenty two you are only a follower"
			    		+"Whatever you do, don’t be weak and gullible,"
			    		+"For your own sake, discuss and get advice"
			    		+"You need someone to explain and be your guide."
			    		+"Listen to them and you may succeed,"
			    		+"Don’t ever worry for it’s a waste of time indeed."
			    		+"It’s always helpful to observe old customs " 
			    		+"Asked about a sick person, he’ll be recovering from the symptom."
			    		+"Sorrow will decrease leading the way for happiness"
			    		+"About legal disputes “not so good” if it has to be said."
			    		+"Asked for luck, as wished will come in abundance."
			    		+"Your secret desire to visit someone of your preference;"
			    		+"The desire will be fulfilled and pairing is certain,"
			    		+"Whoever gets this slip is like the color of gold;"
			    		+"Number twenty two now ends as this prediction was all told."),
			    		
			    new RowItem(-1, "No.23", "	Number twenty three is virtue and happiness,"
			    		+"If anyone is sick, no need to worry or fell depressed."
			    		+"The whole family is forever happy,"
			    		+"And don’t be surprised at a windfall because you are so lucky."
			    		+"Whatever you wish it will be fulfilled,"
			    		+"A long trip you take will be a joy and ideal."
			    		+"The women and the men are carried away by pleasure."
			    		+"Asked for a love mate, fulfillment is the answer."
			    		+"About a legal dispute which is hanging at the court,"
			    		+"Winning is certain, prediction is your report."
			    		+"Happiness, contentment and satisfaction are brought."
			    		+"If you asked for luck, it’s extremely good."
			    		+"Everything is favourable no darkness in your mood,"
			    		+"Just like lotus and gold flowers."
			    		+"This slip is good, now the prediction is over."),
			    		
			    new RowItem(-1, "No.24", "	Number twenty four, at a distance you are,"
			    		+"Beyond our sight, because you are so far."
			    		+"Just wait for your desire to be fulfilled,"
			    		+"A golden horse is waiting in the forefront field."
			    		+"You should meet with your supporting guardian,"
			    		+"He(she)’s charmingly cute and gloriously radiant."
			    		+"That should fulfill your righteous desire."
			    		+"Sickness will disappear if asked for a reply,"
			    		+"About travelling, it’s also excellent,"
			    		+"Everything will be to your expectation."
			    		+"Asked for luck, it is good, it’s a real surprise"
			    		+"Your future is predicted to be smooth and bright."
			    		+"What you ask you should know where the answer is,"
			    		+"Sorrow has gone, happiness has grown, what a blissful bliss."
			    		+"This slip is considered to be very good indeed;"
			    		+"But cover legal disputes, you might be defeated."),
			    		
			    new RowItem(-1, "No.25", "	Number twenty five, at a distance you are,"
			    		+"Beyond our sight, because you are so far."
			    		+"Just wait for your desire to be fulfilled,"
			    		+"A golden horse is waiting in the forefront field."
			    		+"You should meet with your supporting guardian,"
			    		+"He(she)’s charmingly cute and gloriously radiant."
			    		+"That should fulfill your righteous desire."
			    		+"Sickness will disappear if asked for a reply,"
			    		+"About travelling, it’s also excellent,"
			    		+"Everything will be to your expectation."
			    		+"Asked for luck, it is good, it’s a real surprise"
			    		+"Your future is predicted to be smooth and bright."
			    		+"What you ask you should know where the answer is,"
			    		+"Sorrow has gone, happiness has grown, what a blissful bliss."
			    		+"This slip is considered to be very good indeed;"
			    		+"But cover legal disputes, you might be defeated."),
			    		
			    new RowItem(-1, "No.26", "	Number twenty six is like flowers that almost bloom."
			    		+"Any troubles have allowance for betterment to resume."
			    		+"No matter what, fate plays an important part," 
			    		+"You, Yourself must be modest and humble-hearted."
			    		+"Whatever you do, don’t be too daring."
			    		+"If easily annoyed, your anger will be boiling," 
			    		+"After that you will really feel gloomy,"
			    		+"Your mind is wrapped, thinking nightly and daily,"
			    		+"It’s like the way we planted fruit trees," 
			    		+"Others come to pick the fruit to eat just for free."
			    		+"Baby in the womb is a girl, if you asked;"
			    		+"On a legal dispute, it’s fifty-fifty should you embark."
			    		+"Someone you can lean on is far away, it is told,"
			    		+"Asked for luck, nothing to conceal, no reason to console," 
			    		+"Your must refrain from gambling and exercise self-control."),
			    		
			    new RowItem(-1, "No.27", "	Number twenty seven is attainment of your desire," 
			    		+"Comparing with plants that are left to die."
			    		+"With dew drops that drip down during the night,"
			    		+"Young leaves come out on every branch so alivened."
			    		+"Like young men and women whose hearts are filled with love."
			    		+"There must be some whose wish are fulfilled; the ones who deserve."
			    		+"Family life is happy, everybody rejoices."
			    		+"On a legal dispute, withdrawing won’t be your choice,"
			    		+"Absolute winning cools you down, losers are allowed no voice."
			    		+"About luck, yours is good, if you want to ask."
			    		+"A sick person will recover, his happiness will spark." 
			    		+"There’s also a suitor who you are matched by fate."
			    		+"You will meet with him (her) because you are blessed."
			    		+"This prediction is now ended as above narrated."
			    		+"It’s considered “good”, that’s all to be said."),
			    		
			    new RowItem(-1, "No.28", "	Number twenty eight says your thoughts go off track,"
			    		+"Several ideas to contemplate the best way to act,"
			    		+"Your future is predicted to be good," 
			    		+"Reaching your goals probably you could."
			    		+"The mountain is high, the water’s deep as you well know;"
			    		+"Sunbeams are warm, shiny, bright and all aglow."
			    		+"There is always a good person standing by your side." 
			    		+"Attaining your aim is within your sight."
			    		+"If you have a legal dispute your want to ask,"
			    		+"On that matter, it’s bad, you shouldn’t embark"
			    		+"On a sick person whose sickness you take to heart,"
			    		+"The sickness is critical, it’s spreading quite fast."
			    		+"About luck, the answer is “very good indeed”" 
			    		+"Concerning a suitable supporter you might meet," 
			    		+"He’s sitting there by your side near your seat."
			    		+"Prediction of this one is now completed.")


				};
	}


}

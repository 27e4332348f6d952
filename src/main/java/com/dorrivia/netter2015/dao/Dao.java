/*
 * Serves anatomy content and user data to the app through one shared instance that wraps a content
 * database (DB), a user database (UserDB) and the key/value storage of BaseDao. Each database
 * query returns a TreeMap from column name to parallel lists of strings, and each method walks row
 * index i across those lists to build Fiche, Pin, Section, Bodypart, Quiz or FicheInfo holders. A
 * row whose numeric fields fail to parse is logged and skipped, so results can be shorter than the
 * query. Static caches for bodyparts, sections, favorites and the search index are filled lazily
 * and dropped by onLowMemory. getSections fills firstIds, which indexToHashMap then reads to flag
 * the first fiche of each bodypart, so the index has those flags only after getSections has run.
 */
package com.dorrivia.netter2015.dao;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.dorrivia.netter2015.customViews.ProgressViewInterface;
import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.FicheInfo;
import com.dorrivia.netter2015.holders.Index;
import com.dorrivia.netter2015.holders.IndexSection;
import com.dorrivia.netter2015.holders.LoginHolder;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.holders.Quiz;
import com.dorrivia.netter2015.holders.Section;
import com.dorrivia.netter2015.responses.LoginResponse;
import com.dorrivia.netter2015.x_base.BaseDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Singleton data access layer; obtain it only through getInstance, which also creates the static
 * sections map and firstIds list that other methods write into.
 */
public class Dao extends BaseDao{

	/**
	 * The shared instance, kept in a static field and built by the private constructor.
	 */
	private static Dao dao;
	private static DB db;
	private static UserDB userDb;
	/**
	 * Set by addFavorite and removeFavorite so that the next getFavorites rebuilds its cached list
	 * instead of returning it.
	 */
	private static boolean favoritesChanged = false;
	private static boolean pinsModified = false;
	/**
	 * Keys of the map returned by indexToHashMap: the sorted item list with headers, the header
	 * list, and the header positions.
	 */
	public static int INDEX_OBJECT  = 1;
	public static int INDEX_LETTER = 2;
	public static int INDEX_POS = 3;
	
	private static HashMap<Integer, ArrayList> indexData; 
	/**
	 * Sections with their fiches, keyed by bodypart id and filled one bodypart at a time by
	 * getSectionsWithFiches.
	 */
	private static HashMap<Integer, ArrayList<Section>> sections;
	private static ArrayList<Bodypart> bodyparts;
	private static ArrayList<Fiche> favorites;
	/**
	 * Ids of the first fiche of the first section of each bodypart, appended by getSections.
	 */
	private static ArrayList<Integer> firstIds;
	
	private static final String LOGIN_RESPONSE = "Netter.login_response";
	private static final String TETE_COU_PRODUCT = "Netter Tete et Cou";
	private static final String TRONC_PRODUCT = "Netter Tronc";
	private static final String MEMBER_PRODUCT = "Netter Members";
	private static final String LOGIN = "Netter.login";
	private static final String IS_INAPP = "isInapp";
	private ProgressViewInterface progressViewInterface;
	
	
	private Dao(Context context) {
		super(context);
		favoritesChanged = false;
		pinsModified = false;
	}
	
	/**
	 * Rebuilds everything when the instance or either database is missing. If opening a database
	 * throws IOException, that field stays null, so the next call rebuilds again and resets
	 * sections and firstIds. The instance is returned even then.
	 */
	public static Dao getInstance(Context context){
		if(dao == null || db == null || userDb == null){
			dao = new Dao(context);
			sections = new HashMap<Integer, ArrayList<Section>>();
			firstIds = new ArrayList<>();
			try {
				db = DB.getInstance(context);
				userDb = UserDB.getInstance(context);
			} catch (IOException e) {
				Log.e("Debug", "DB exception: " + e.getMessage());
			}
		}
		return dao;
	}
	
	/**
	 * Drops the lazily built caches; the getters rebuild them on next use, and
	 * getSectionsWithFiches recreates the sections map. firstIds and the database handles are
	 * kept.
	 */
	public void onLowMemory(){
		sections = null;
		bodyparts = null;
		favorites = null;
		indexData = null;
	}
	
	public void writeInappStatus(boolean status){
		write(StorageMethod.SharedPreferences, status, IS_INAPP);
	}
	
	public void writeNetterMemberProduct(boolean status){
		write(StorageMethod.SharedPreferences, status, MEMBER_PRODUCT);
	}
	
	public void writeNetterTCProduct(boolean status){
		write(StorageMethod.SharedPreferences, status, TETE_COU_PRODUCT);
	}
	
	public void writeNetterTroncProduct(boolean status){
		write(StorageMethod.SharedPreferences, status, TRONC_PRODUCT);
	}
	
	/**
	 * The Object returned by read is unboxed by the cast, so a key that has never been written and
	 * reads back as null throws NullPointerException. The same holds for the three getters below.
	 */
	public boolean getNetterMemberProduct(){
		boolean status = (boolean) this.read(StorageMethod.SharedPreferences, MEMBER_PRODUCT);
		return status;
	}
	
	public boolean getNetterTCProduct(){
		boolean status = (boolean) this.read(StorageMethod.SharedPreferences, TETE_COU_PRODUCT);
		return status;
	}
	
	public boolean getNetterTroncProduct(){
		boolean status = (boolean) this.read(StorageMethod.SharedPreferences, TRONC_PRODUCT);
		return status;
	}
	
	public boolean getInappStatus(){
		boolean status = (boolean) this.read(StorageMethod.SharedPreferences, IS_INAPP);
		return status;
	}
	
	/**
	 * Login data goes to internal files rather than shared preferences; readLogin casts it back
	 * under the same key.
	 */
	public void writeLogin(LoginHolder login){
		write(StorageMethod.InternalFiles, login, LOGIN);
	}
	
	public LoginHolder readLogin(){
		LoginHolder login = (LoginHolder) 
				read(StorageMethod.InternalFiles, LOGIN);
		return login;
	}
	
	public void writeResponse(LoginResponse response){
		write(StorageMethod.InternalFiles, response, LOGIN_RESPONSE);
	}
	
	public LoginResponse readResponse(){
		return (LoginResponse) this.read(StorageMethod.InternalFiles, LOGIN_RESPONSE);
	}
	
	/**
	 * Copies the pin's fiche id, name and position into the user database and returns whatever
	 * UserDB.addPin returns.
	 */
	public long addUserPin(Pin pin){
		return userDb.addPin(pin.getFicheId(), pin.getName(), pin.getPosX(), pin.getPosY());
	}
	
	public void removeUserPin(Pin pin){
		userDb.removePin(pin.getId());
	}
	
	/**
	 * A pin whose id is -1 is skipped without touching the database.
	 */
	public void updateUserPin(Pin pin){
		if(pin.getId() != -1){
			userDb.updatePin(pin.getId(), pin.getName(), pin.getPosX(), pin.getPosY());
		}
	}
	
	public int getBodypartIdFromFicheId(int ficheId){
		return db.getBodypartIdFromFicheId(ficheId);
	}
	
	/**
	 * A favorite keeps its own copy of the pins flag in the user database, so that copy is updated
	 * for favorites, and the content database row is updated otherwise.
	 */
	public void togglePins(Fiche fiche, boolean isFavorite){
		if(isFavorite){
			//update user db
			userDb.updateFavorite(fiche.getId(), fiche.getTitle(), fiche.getSmallImage(), 
					fiche.getImage(), fiche.getInfoId(), fiche.getSectionId(), 
					fiche.getBodypartId(), fiche.getPinsEnabled());
		}else{
			//update local db
			db.updateFiche(fiche.getId(), fiche.getPinsEnabled());
		}
	}
	
	/**
	 * Reads the pins the user placed on this fiche. The lists under id, ficheId, title, X100 and
	 * Y100 are parallel and share index i. Every pin is marked userAdded, which sets these apart
	 * from the content pins of getFichePins.
	 */
	public ArrayList<Pin> getUserPins(Fiche fiche){
		TreeMap<String, List<String>> data = userDb.getPins(fiche.getId());
		ArrayList<Pin> pins = new ArrayList<>();
		List<String> ids = data.get("id");
		List<String> ficheIds = data.get("ficheId");
		List<String> titles = data.get("title");
		List<String> posX = data.get("X100");
		List<String> posY = data.get("Y100");
		for(int i = 0; i < ids.size(); i++){
			try{
				Pin pin = new Pin();
				pin.setId(Integer.parseInt(ids.get(i)));
				pin.setFicheId(Integer.parseInt(ficheIds.get(i)));
				pin.setName(formatString(titles.get(i)));
				pin.setPosX(Double.valueOf(posX.get(i)));  
				pin.setPosY(Double.valueOf(posY.get(i)));
				pin.setUserAdded(true);
				pins.add(pin);
			}catch(Exception e){
				 Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
			}	
		} 
		
		return pins;
	}
	
	public void addQuiz(Quiz quiz){
		userDb.addQuiz(quiz.getFicheId(), quiz.getCorrectAnswers(), quiz.getTotalAnswers());
	}
	
	/**
	 * The user database already returns Integer values here, so no parsing is done and nothing is
	 * caught.
	 */
	public ArrayList<Quiz> getQuizes(Fiche fiche){
		TreeMap<String, List> data = userDb.getQuizes(fiche.getId());
		ArrayList<Quiz> quizes = new ArrayList<>();
		List<Integer> ids = data.get("id");
		List<Integer> ficheIds = data.get("ficheId");
		List<Integer> correct = data.get("correct");
		List<Integer> total = data.get("total");
		
		for(int i = 0; i < ids.size(); i++){
			Quiz quiz = new Quiz();
			quiz.setId(ids.get(i));
			quiz.setFicheId(ficheIds.get(i));
			quiz.setCorrectAnswers(correct.get(i));
			quiz.setTotalAnswers(total.get(i));
			
			quizes.add(quiz);
		}
		return quizes;
	}
	
	public void resetQuizes(Fiche fiche){
		userDb.resetQuizes(fiche.getId());
	}
	
	/**
	 * Finds every fiche that holds a pin with the same name, then drops the fiche currently shown
	 * by comparing ids. Bodypart ids are not filled in on the results.
	 */
	public ArrayList<Fiche> getFichesByPin(Pin pin, Fiche currentFiche){
		ArrayList<Fiche> fiches = new ArrayList<Fiche>();
		TreeMap<String, List<String>> data = db.getFicheByPinName(pin.getName());
		List<String> ids = data.get("Z_PK");
		List<String> infoIds = data.get("ZINFO");
		List<String> sectionIds = data.get("ZSECTION");
		List<String> images = data.get("ZIMAGE");
		List<String> title = data.get("ZNAME");
		List<String> smallImages = data.get("ZSMALLIMAGE");
		List<String> pinsEnabled = data.get("PINS_ENABLED");
		int ficheCount = ids.size();
		
		for(int j=0; j<ficheCount; j++){
			try{
				Fiche fiche = new Fiche();
				fiche.setId(Integer.valueOf(ids.get(j)));
				fiche.setInfoId(Integer.valueOf(infoIds.get(j)));
				fiche.setSectionId(Integer.valueOf(sectionIds.get(j)));
				fiche.setTitle(formatString(title.get(j)));
				fiche.setImage(images.get(j));
				fiche.setSmallImage(smallImages.get(j));
				fiche.setPinsEnabled(Integer.parseInt(pinsEnabled.get(j)));
				if(currentFiche.getId() != fiche.getId()){
					fiches.add(fiche);
				}
			}catch(Exception e){
				Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
			}
		}
		return fiches;
	}
	
	/**
	 * Finds the cached instance of ficheToFind using indexOf, so the match follows Fiche.equals.
	 * The returned object is the one stored in the cache, with its section and fiche positions
	 * written onto it. Nothing is found when the sections map is null.
	 */
	public Fiche getFicheFromSections(Bodypart bodypart, Fiche ficheToFind){
		Fiche returnFiche = null;
		if(sections != null){
			// When the bodypart's sections are cached and not empty, only they are searched, and a
			// miss returns null without trying other bodyparts.
			if(bodypart != null && sections.get(bodypart.getId()) != null
					&& sections.get(bodypart.getId()).size() > 0){
				ArrayList<Section> sectionsArr = sections.get(bodypart.getId());
				for(int i = 0; i < sectionsArr.size(); i++){
					int index = sectionsArr.get(i).getFiches().indexOf(ficheToFind);
					if(index != -1){
						returnFiche = sectionsArr.get(i).getFiches().get(index);
						returnFiche.setFichePos(index);
						returnFiche.setSectionPos(i);
						return returnFiche;
					}
				}
			}else{
				// Otherwise every bodypart id from the content database is tried in turn. Uncached
				// ones are loaded through getSectionsWithFiches, which also caches them.
				TreeMap<String, List<String>> bodyparts = db.getBodyPartsTreeMap();
				List<String> ids = bodyparts.get("ZBODYPARTID");
				for(int j = 0; j < ids.size(); j++){
					try{
						int id = Integer.valueOf(ids.get(j));
						ArrayList<Section> sectionsArr = sections.get(id);
						if(sectionsArr == null){
							sectionsArr = getSectionsWithFiches(new Bodypart(id, ""));
						}
						for(int i = 0; i < sectionsArr.size(); i++){
							int index = sectionsArr.get(i).getFiches().indexOf(ficheToFind);
							if(index != -1){
								returnFiche = sectionsArr.get(i).getFiches().get(index);
								returnFiche.setSectionPos(i);
								returnFiche.setFichePos(index);
								return returnFiche;
							}
						}
					}catch(Exception e){
						 Log.e("Debug", "Not an integer");
					}
				}
			}
		}
		return returnFiche;
	}
	
	/**
	 * Spins until the content database reports its data ready, calling showProgress on each pass
	 * when a progress view is set. The calling thread is blocked until then.
	 */
	public HashMap<Integer, ArrayList> searchIndex(String text){
		while (!db.isDataReady()){
			if(progressViewInterface != null){
				progressViewInterface.showProgress();
			}
		}
		return indexToHashMap(db.getFicheTreeMap(-1, text), db.getPins(text));
	}
	
	/**
	 * Builds the full index, all fiches and all pins, with no search text.
	 */
	public HashMap<Integer, ArrayList> getIndex(){
		return indexToHashMap(db.getFicheTreeMap(-1), db.getPins(""));
	}
	
	/**
	 * Merges fiches and pins into one list, sorts it, and inserts a one-letter header before each
	 * new initial. It replaces the indexData cache and clears pinsModified.
	 */
	public HashMap<Integer, ArrayList> indexToHashMap(TreeMap<String, List<String>> data, TreeMap<String, List<String>> pinsData){
		indexData = new HashMap<Integer, ArrayList>();
		ArrayList<Index> index = new ArrayList<Index>();
		ArrayList<IndexSection> indexSections = new ArrayList<IndexSection>();
		ArrayList<Integer> headerPositions = new ArrayList<Integer>();
		pinsModified = false;
		List<String> ids = data.get("Z_PK");
		List<String> infoIds = data.get("ZINFO");
		List<String> sectionIds = data.get("ZSECTION");
		List<String> images = data.get("ZIMAGE");
		List<String> title = data.get("ZNAME");
		List<String> smallImages = data.get("ZSMALLIMAGE");
		List<String> pinsEnabled = data.get("PINS_ENABLED");
		// The Z_OPT column is read as the bodypart id.
		List<String> bodypartIds = data.get("Z_OPT");
		int ficheCount = ids.size();
		for(int j=0; j<ficheCount; j++){
			try{
				Fiche fiche = new Fiche();
				fiche.setId(Integer.valueOf(ids.get(j)));
				fiche.setInfoId(Integer.valueOf(infoIds.get(j)));
				fiche.setSectionId(Integer.valueOf(sectionIds.get(j)));
				fiche.setBodypartId(Integer.valueOf(bodypartIds.get(j)));
				fiche.setTitle(formatString(title.get(j)));
				fiche.setImage(images.get(j));
				fiche.setPinsEnabled(Integer.valueOf(pinsEnabled.get(j)));
				fiche.setSmallImage(smallImages.get(j));
				// firstIds is empty until getSections has run, so before that no item is flagged.
				if(firstIds != null && firstIds.contains(fiche.getId())){
					fiche.setFirstOfItsKind(true);
				}
				index.add(fiche);
			}catch(Exception e){
				Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
			}
		}
		
		List<String> pinIds = pinsData.get("Z_PK");
		List<String> pinTitles = pinsData.get("ZNAME");
		List<String> pinZFiche = pinsData.get("ZFICHE");
		for(int j=0; j<pinIds.size(); j++){
			try{
				Pin pin = new Pin();
				pin.setId(Integer.valueOf(pinIds.get(j)));
				pin.setName(formatString(pinTitles.get(j)));
				pin.setFicheId(Integer.valueOf(pinZFiche.get(j)));
				if(firstIds != null && firstIds.contains(pin.getFicheId())){
					pin.setFirstOfItsKind(true);
				}
				index.add(pin);
			}catch(Exception e){
				Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
			}
		}
		
		// Fiches and pins are sorted together, so their order follows the compareTo of the Index
		// items.
		Collections.sort(index);
		
		for(int i = 0; i < index.size(); i++){
			// The header is the first character of the item's uppercased, trimmed text.
			IndexSection indexSection = new IndexSection(index.get(i).getString().toUpperCase().trim().charAt(0)+"");
			// Two specific character codes are folded into the E and O headers so those items join
			// the plain letter's section.
			if(indexSection.getString().charAt(0) == 201){
				indexSection.setString("E");
			}
			if(indexSection.getString().charAt(0) == 338){
				indexSection.setString("O");
			}
			// Whether a header is new is decided by IndexSection.equals. Because the list is
			// sorted, each letter normally starts one contiguous run.
			if(!indexSections.contains(indexSection)){
				// Offset by the headers already chosen, so the position is valid after the earlier
				// headers are inserted. Sorted items Abc, Arm, Bone, Cell give positions 0, 3, 5 and
				// the final list A, Abc, Arm, B, Bone, C, Cell.
				headerPositions.add(i+indexSections.size());
				indexSections.add(indexSection);
			}
		}
		
		// Insert in ascending position order. Each stored position assumes every earlier header is
		// already in the list.
		for(int i = 0; i < headerPositions.size(); i++){
			index.add(headerPositions.get(i), indexSections.get(i));
		}
		
		indexData.put(INDEX_OBJECT, index);
		indexData.put(INDEX_LETTER, indexSections);
		indexData.put(INDEX_POS, headerPositions);
		
		return indexData;
	}
	
	/**
	 * Only the first row of each column is used. A column that is missing or empty leaves that
	 * field unset. If parsing Z_PK fails, the text fields set before it are kept.
	 */
	public FicheInfo getFicheInfo(Fiche fiche){
		
		TreeMap<String, List<String>> data = db.getFicheInfo(fiche.getInfoId());
		FicheInfo ficheInfo = new FicheInfo();

		List<String> actions = data.get("ZACTION"); 
		List<String> clinic = data.get("ZCLINIQUE"); 
		List<String> comment = data.get("ZCOMMENT"); 
		List<String> innervation = data.get("ZINNERVATION"); 
		List<String> origin = data.get("ZORIGIN"); 
		List<String> termination = data.get("ZTERMINATION"); 
		List<String> zpk = data.get("Z_PK"); 
		
		try{
			if(actions != null && actions.size() > 0){
				ficheInfo.setAction(actions.get(0));
			}
			
			if( clinic != null && clinic.size() > 0 ){
				ficheInfo.setClinic(clinic.get(0));
			}
			
			if( comment != null && comment.size() > 0 ){
				ficheInfo.setComment(comment.get(0));
			}
			
			if( innervation != null && innervation.size() > 0 ){
				ficheInfo.setInnervation(innervation.get(0));
			}
			
			if( origin != null && origin.size() > 0 ){
				ficheInfo.setOrigin(origin.get(0));
			}
			
			if( termination != null && termination.size() > 0 ){
				ficheInfo.setTermination(termination.get(0));
			}
			
			if( zpk != null && zpk.size() > 0 ){
				ficheInfo.setId(Integer.valueOf(zpk.get(0)));
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
		}
		
		return ficheInfo;
	}
	
	/**
	 * Built once from the content database and then reused until onLowMemory clears it. The row
	 * count is taken from the id column.
	 */
	public ArrayList<Bodypart> getBodyParts(){
	
		if(bodyparts == null){
			bodyparts = new ArrayList<Bodypart>();
			TreeMap<String, List<String>> data = db.getBodyPartsTreeMap();
			
			int count = data.get("ZBODYPARTID").size();
			List<String> bodypartIds = data.get("ZBODYPARTID"); 
			List<String> bodypartNames = data.get("ZBODYPARTNAME"); 
			
			for(int i=0; i<count; i++){
				try{
					Bodypart bodypart = new Bodypart(Integer.valueOf(bodypartIds.get(i)),
							formatString(bodypartNames.get(i)));
					
					bodyparts.add(bodypart);
				}catch(Exception e){
					Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
				}	
			}
		}
		return bodyparts;
	}
	
	/**
	 * Loads every bodypart whose sections are not yet cached. The refill runs whenever the map
	 * does not hold exactly 3 entries, and each run appends one id per bodypart to firstIds.
	 */
	public HashMap<Integer, ArrayList<Section>> getSections(){
		long start = System.currentTimeMillis();
		if(sections == null || sections.size() != 3){
			for(Bodypart bodypart: getBodyParts()){
				// Cached bodyparts come straight from the map, so only missing ones hit the
				// database. This call also recreates the map when onLowMemory has nulled it,
				// before the put below.
				ArrayList<Section> s = getSectionsWithFiches(bodypart);
				sections.put(bodypart.getId(), s);
				// Records the first fiche of the first section. A bodypart with no sections, or
				// whose first section has no fiches, throws here.
				firstIds.add(s.get(0).getFiches().get(0).getId());
			}
		}
		
		return sections;
	}
	
	/**
	 * Loads one bodypart's sections and then, with one query per section, their fiches, and caches
	 * the result under the bodypart id. Each fiche gets its section index i and fiche index j.
	 */
	public ArrayList<Section> getSectionsWithFiches(Bodypart bodypart){
		if(sections == null){
			sections = new HashMap<Integer, ArrayList<Section>>();
		}
		if(sections.get(bodypart.getId()) == null){
			ArrayList<Section> sectionsArray = new ArrayList<Section>();
			TreeMap<String, List<String>> data = db.getSectionsTreeMap(bodypart.getId());
			
			List<String> sectionIds = data.get("Z_PK");
			List<String> sectionNames = data.get("ZNAME");
			List<String> sectionImages = data.get("ZIMAGE");
			int sectionCount = sectionIds.size();
			
			for(int i=0; i<sectionCount; i++){
				try{
					Section section = new Section(Integer.valueOf(sectionIds.get(i)),
							sectionNames.get(i),
							sectionImages.get(i));
					
					TreeMap<String, List<String>> fichesData = db.getFicheTreeMap(section.getId());
					List<String> ids = fichesData.get("Z_PK");
					List<String> infoIds = fichesData.get("ZINFO");
					List<String> sectionids = fichesData.get("ZSECTION");
					List<String> images = fichesData.get("ZIMAGE");
					List<String> title = fichesData.get("ZNAME");
					List<String> smallImages = fichesData.get("ZSMALLIMAGE");
					List<String> bodypartIds = fichesData.get("Z_OPT");
					List<String> pinsEnabled = fichesData.get("PINS_ENABLED");
					int ficheCount = ids.size();
					ArrayList<Fiche> fiches = new ArrayList<Fiche>();
					for(int j=0; j<ficheCount; j++){
						try{
							Fiche fiche = new Fiche();
							// Only the first fiche of the first section row is flagged as first of
							// its kind.
							if(i == 0 && j == 0){
								fiche.setFirstOfItsKind(true);
							}
							fiche.setId(Integer.valueOf(ids.get(j)));
							fiche.setInfoId(Integer.valueOf(infoIds.get(j)));
							fiche.setSectionId(Integer.valueOf(sectionids.get(j)));
							fiche.setBodypartId(bodypart.getId());
							fiche.setTitle(formatString(title.get(j)));
							fiche.setImage(images.get(j));
							fiche.setSectionPos(i);
							fiche.setFichePos(j);
							fiche.setSmallImage(smallImages.get(j));
							fiche.setPinsEnabled(Integer.valueOf(pinsEnabled.get(j)));
							fiches.add(fiche);
						}catch(Exception e){
							Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
						}
					}
					
					section.setFiches(fiches);
					sectionsArray.add(section);
				}catch(Exception e){
					Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
				}	
			}
			sections.put(bodypart.getId(), sectionsArray);
		}
		return sections.get(bodypart.getId());
	}
	
	/**
	 * Reads row 0 only. An unknown id gives empty lists, and the IndexOutOfBoundsException from
	 * get(0) is caught, so a Fiche with default fields is returned. The bodypart id is never set
	 * here.
	 */
	public Fiche getFiche(int id){
		TreeMap<String, List<String>> data = db.getFicheById(id);
		List<String> ids = data.get("Z_PK");
		List<String> infoIds = data.get("ZINFO");
		List<String> sectionids = data.get("ZSECTION");
		List<String> images = data.get("ZIMAGE");
		List<String> title = data.get("ZNAME");
		List<String> smallImages = data.get("ZSMALLIMAGE");
		List<String> pinsEnabled = data.get("PINS_ENABLED"); 
		 
		Fiche fiche = new Fiche();
		try{
			fiche.setId(Integer.valueOf(ids.get(0)));
			fiche.setInfoId(Integer.valueOf(infoIds.get(0)));
			fiche.setSectionId(Integer.valueOf(sectionids.get(0)));
			fiche.setTitle(formatString(title.get(0)));
			fiche.setImage(images.get(0));
			fiche.setPinsEnabled(Integer.valueOf(pinsEnabled.get(0)));
			fiche.setSmallImage(smallImages.get(0));
		}catch(Exception e){
			Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
		}	
		return fiche;
	}
	
	/**
	 * Content pins for a fiche. ZX100 and ZY100 are parsed as doubles, and userAdded is left at
	 * its default.
	 */
	public ArrayList<Pin> getFichePins(Fiche fiche){
		ArrayList<Pin> pins = new ArrayList<>();
		TreeMap<String, List<String>> data = db.getFichePinsTreeMap(fiche.getId());
		List<String> ids = data.get("Z_PK");
		List<String> title = data.get("ZNAME");
		List<String> X100 = data.get("ZX100");
		List<String> Y100 = data.get("ZY100");
		List<String> ficheId = data.get("ZFICHE");
		int pinsCount = ids.size();
		
		for(int j=0; j<pinsCount; j++){
			try{
				Pin pin = new Pin();
				pin.setId(Integer.valueOf(ids.get(j)));
				pin.setFicheId(Integer.valueOf(ficheId.get(j)));
				pin.setName(formatString(title.get(j)));
				pin.setPosX(Double.valueOf(X100.get(j)));
				pin.setPosY(Double.valueOf(Y100.get(j)));
				pins.add(pin);
			}catch(Exception e){
				Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
			}	
		} 
		
		return pins;
	}
	
	public int getFavoritesCount(){
		return userDb.getFavoritesCount();
	}
	
	/**
	 * Rebuilt from the user database only when there is no cache yet or a favorite was added or
	 * removed. The flag is cleared before rebuilding, so the next call returns the cache.
	 */
	public ArrayList<Fiche> getFavorites(){
		if(favorites == null || favoritesChanged){
			favoritesChanged = false;
			favorites = new ArrayList<Fiche>();
			TreeMap<String, List<String>> data = userDb.getFavorites();
			List<String> ids = data.get("id");
			List<String> titles = data.get("title");
			List<String> smallimages = data.get("smallimage");
			List<String> images = data.get("image");
			List<String> infoIds = data.get("info");
			List<String> sectionIds = data.get("section");
			List<String> bodypartIds = data.get("bodypart");
			List<String> pinsEnabled = data.get("PINS_ENABLED");
			 
			int ficheCount = ids.size();
			for(int j=0; j<ficheCount; j++){
				Fiche fiche = new Fiche();
				try{
					fiche.setId(Integer.parseInt(ids.get(j)));
					fiche.setTitle(formatString(titles.get(j)));
					fiche.setSmallImage(smallimages.get(j));
					fiche.setImage(images.get(j));
					fiche.setInfoId(Integer.parseInt(infoIds.get(j)));
					fiche.setSectionId(Integer.parseInt(sectionIds.get(j)));
					fiche.setBodypartId(Integer.parseInt(bodypartIds.get(j)));
					fiche.setPinsEnabled(Integer.parseInt(pinsEnabled.get(j)));
					favorites.add(fiche);
				}catch(Exception e){
					Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
				}
			}
		}
		return favorites;
	}
	
	/**
	 * Not cached; every call queries the user database, and bodypart ids are not set on the
	 * results.
	 */
	public ArrayList<Fiche> searchFavorites(String query, int bodypartId){
		ArrayList<Fiche> fav = new ArrayList<Fiche>();
		TreeMap<String, List<String>> data = userDb.searchFavorites(query, bodypartId);
		List<String> ids = data.get("id");
		List<String> titles = data.get("title");
		List<String> smallimages = data.get("smallimage");
		List<String> images = data.get("image");
		List<String> infoIds = data.get("info");
		List<String> sectionIds = data.get("section");
		List<String> pinsEnabled = data.get("PINS_ENABLED");
		 
		int ficheCount = ids.size();
		for(int j=0; j<ficheCount; j++){
			Fiche fiche = new Fiche();
			try{
				fiche.setId(Integer.parseInt(ids.get(j)));
				fiche.setTitle(formatString(titles.get(j)));
				fiche.setSmallImage(smallimages.get(j));
				fiche.setImage(images.get(j));
				fiche.setInfoId(Integer.parseInt(infoIds.get(j)));
				fiche.setSectionId(Integer.parseInt(sectionIds.get(j)));
				fiche.setPinsEnabled(Integer.parseInt(pinsEnabled.get(j)));
				fav.add(fiche);
			}catch(Exception e){
				Log.e("Debug", "One of the fields is not an int - " + e.getMessage());
			}
		}
	
		return fav; 
	}
	
	/**
	 * Ids are passed to the user database as strings here and in isFavorite.
	 */
	public void removeFavorite(Fiche fiche){
		userDb.removeFavorite(String.valueOf(fiche.getId()));
		favoritesChanged = true;
	}
	
	public boolean isFavorite(Fiche fiche){
		return userDb.isFavorite(String.valueOf(fiche.getId()));
	}
	
	/**
	 * Stores a full copy of the fiche's display fields, so getFavorites can rebuild fiches from
	 * the user database alone.
	 */
	public void addFavorite(Fiche fiche){
		userDb.addFavorite(fiche.getId(), fiche.getTitle(), fiche.getSmallImage(), fiche.getImage(), 
				fiche.getInfoId(), fiche.getSectionId(), fiche.getBodypartId(), fiche.getPinsEnabled());
		favoritesChanged = true;
	}
	
	/**
	 * Null or empty text is returned unchanged. Otherwise newlines are removed and the text goes
	 * through Html.fromHtml, which turns tags and entities into plain text.
	 */
	public String formatString(String data){
		if(!TextUtils.isEmpty(data)){
			// Two other characters are stripped only when one of the two checked characters
			// appears.
			if(data.contains("\u0152") || data.contains("\u0153")){
				data = data.replace("\u008c", "").replace("\u009c", "");
			}
			data = String.valueOf(Html.fromHtml(data.replace("\n", "")));
		}
		return data;
	}

	public ProgressViewInterface getProgressViewInterface() {
		return progressViewInterface;
	}

	/**
	 * searchIndex calls showProgress on this view while it waits for the content database.
	 */
	public void setProgressViewInterface(ProgressViewInterface progressViewInterface) {
		this.progressViewInterface = progressViewInterface;
	}

	/**
	 * True after a favorite is added or removed, and false again once getFavorites has rebuilt its
	 * list.
	 */
	public static boolean isFavoritesChanged() {
		return favoritesChanged;
	}
}

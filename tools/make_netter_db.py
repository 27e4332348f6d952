#!/usr/bin/env python3
"""Builds src/main/assets/Netter.sqlite, the content database that DB.java reads.

Core-Data style tables: ZBODYPART, ZSECTION, ZFICHE, ZFICHEINFO, ZPIN, plus android_metadata.
NORMALIZED (ZFICHE, ZPIN) and PINS_ENABLED (ZFICHE) are shipped filled, so that the app never
grows the file (Database re-copies the asset whenever the local size differs).
Run: python3 tools/make_netter_db.py
"""
import os
import sqlite3
import unicodedata

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "Netter.sqlite")

BODYPARTS = [(1, "Membres"), (2, "Tête et cou"), (3, "Tronc")]

# (section name, body part id, plates); plate = (name, [(pin name, x%, y%)], six texts)
# The six texts are in the order action, clinique, comment, innervation, origin, termination.
SECTIONS = [
    ("Membre supérieur", 1, [
        ("Humérus et épaule",
         [("Humérus", 45, 55), ("Scapula", 30, 25), ("Clavicule", 55, 12)],
         ("<b>Abduction</b> et rotation du bras par les muscles de la coiffe.",
          "La fracture du col chirurgical de l'humérus peut léser le nerf axillaire.",
          "L'articulation gléno-humérale est la plus mobile du corps.",
          "Nerfs axillaire et suprascapulaire.",
          "Ceinture scapulaire : scapula et clavicule.",
          "Tubercules majeur et mineur de l'humérus.")),
        ("Avant-bras : vue antérieure",
         [("Radius", 35, 50), ("Ulna", 65, 50), ("Nerf médian", 50, 40)],
         ("<b>Flexion</b> du poignet et des doigts, pronation de l'avant-bras.",
          "La compression du nerf médian au poignet donne le syndrome du canal carpien.",
          "Les muscles fléchisseurs sont disposés en trois plans.",
          "Nerfs médian et ulnaire.",
          "Épicondyle médial de l'humérus.",
          "Carpe, métacarpiens et phalanges.")),
    ]),
    ("Membre inférieur", 1, [
        ("Fémur et hanche",
         [("Fémur", 50, 55), ("Grand trochanter", 65, 20), ("Nerf sciatique", 40, 70)],
         ("<b>Extension</b> et rotation latérale de la cuisse.",
          "La fracture du col du fémur est fréquente chez le sujet âgé.",
          "Le fémur est l'os le plus long du corps.",
          "Nerfs fémoral et sciatique.",
          "Os coxal et sacrum.",
          "Ligne âpre et grand trochanter du fémur.")),
        ("Jambe : vue latérale",
         [("Tibia", 40, 50), ("Fibula", 60, 50)],
         ("<b>Éversion</b> du pied par les muscles fibulaires.",
          "Le nerf fibulaire commun est exposé au col de la fibula.",
          "La loge latérale contient les muscles long et court fibulaires.",
          "Nerf fibulaire superficiel.",
          "Face latérale de la fibula.",
          "Base des premier et cinquième métatarsiens.")),
    ]),
    ("Crâne", 2, [
        ("Crâne : vue latérale",
         [("Os temporal", 45, 55), ("Os frontal", 25, 30), ("Mandibule", 35, 80)],
         ("<b>Protection</b> de l'encéphale et insertion des muscles masticateurs.",
          "Le ptérion recouvre l'artère méningée moyenne.",
          "Les sutures restent mobiles chez le nourrisson.",
          "Nerf trijumeau (V).",
          "Ossification membraneuse de la voûte.",
          "Articulation temporo-mandibulaire.")),
        ("Œil et orbite",
         [("Nerf optique", 70, 50), ("Muscle droit latéral", 50, 65)],
         ("<b>Mouvements</b> du globe oculaire par six muscles extrinsèques.",
          "Une atteinte du nerf abducens limite l'abduction de l'œil.",
          "L'orbite a la forme d'une pyramide couchée.",
          "Nerfs oculomoteur, trochléaire et abducens.",
          "Anneau tendineux commun.",
          "Sclère du globe oculaire.")),
    ]),
    ("Cou", 2, [
        ("Muscles du cou",
         [("Muscle sterno-cléido-mastoïdien", 45, 45), ("Os hyoïde", 55, 25), ("Trachée", 50, 75)],
         ("<b>Rotation</b> de la tête du côté opposé et flexion du cou.",
          "Le torticolis congénital touche le sterno-cléido-mastoïdien.",
          "Ce muscle sépare les triangles antérieur et postérieur du cou.",
          "Nerf accessoire (XI).",
          "Manubrium sternal et clavicule.",
          "Processus mastoïde de l'os temporal.")),
        ("Vaisseaux du cou",
         [("Artère carotide commune", 45, 60), ("Veine jugulaire interne", 60, 55), ("Glande thyroïde", 50, 80)],
         ("<b>Irrigation</b> de la tête et du cou.",
          "Le pouls carotidien se prend au bord antérieur du sterno-cléido-mastoïdien.",
          "La carotide commune se divise au niveau de C4.",
          "Plexus sympathique cervical.",
          "Crosse de l'aorte à gauche, tronc brachio-céphalique à droite.",
          "Bifurcation en carotides interne et externe.")),
    ]),
    ("Thorax", 3, [
        ("Cœur : vue antérieure",
         [("Ventricule gauche", 55, 60), ("Aorte", 45, 20), ("Artère carotide commune", 40, 8)],
         ("<b>Pompe</b> le sang vers les circulations pulmonaire et systémique.",
          "L'occlusion d'une artère coronaire provoque un infarctus.",
          "L'apex du cœur se projette au cinquième espace intercostal.",
          "Nerfs vagues et fibres sympathiques.",
          "Veines caves et veines pulmonaires.",
          "Tronc pulmonaire et aorte.")),
        ("Médiastin",
         [("Œsophage", 50, 40), ("Nerf phrénique", 35, 50), ("Thymus", 50, 15)],
         ("<b>Contient</b> le cœur, les gros vaisseaux et l'œsophage.",
          "Une masse du médiastin antérieur évoque un thymome.",
          "Le médiastin est divisé en étages supérieur et inférieur.",
          "Nerfs phréniques et vagues.",
          "Ouverture supérieure du thorax.",
          "Diaphragme.")),
    ]),
    ("Abdomen", 3, [
        ("Estomac et œsophage",
         [("Estomac", 55, 50), ("Œsophage", 45, 10), ("Pylore", 40, 65)],
         ("<b>Brassage</b> et digestion acide des aliments.",
          "L'ulcère gastrique siège souvent sur la petite courbure.",
          "Le cardia fait suite à l'œsophage abdominal.",
          "Nerfs vagues antérieur et postérieur.",
          "Cardia.",
          "Pylore et duodénum.")),
        ("Foie et vésicule biliaire",
         [("Foie", 45, 35), ("Vésicule biliaire", 55, 60), ("Conduit cholédoque", 60, 75)],
         ("<b>Sécrétion</b> de la bile et métabolisme.",
          "Un calcul du cholédoque donne un ictère.",
          "Le foie est le plus gros organe plein de l'abdomen.",
          "Plexus hépatique.",
          "Hile hépatique.",
          "Papille duodénale majeure.")),
    ]),
]


def normalize(value):
    """Same fold as DB.normalizeTable: Œ/œ to Oe/oe, then NFD and drop non-ASCII."""
    value = value.replace("Œ", "Oe").replace("œ", "oe")
    return unicodedata.normalize("NFD", value).encode("ascii", "ignore").decode("ascii")


def main():
    if os.path.exists(OUT):
        os.remove(OUT)
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    db = sqlite3.connect(OUT)
    db.executescript("""
        CREATE TABLE android_metadata (locale TEXT);
        CREATE TABLE ZBODYPART (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER,
            ZBODYPARTID INTEGER, ZBODYPARTNAME VARCHAR);
        CREATE TABLE ZSECTION (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER,
            ZREF INTEGER, ZBODYPART INTEGER, ZIMAGE VARCHAR, ZNAME VARCHAR);
        CREATE TABLE ZFICHEINFO (Z_PK INTEGER PRIMARY KEY, ZACTION VARCHAR, ZCLINIQUE VARCHAR,
            ZCOMMENT VARCHAR, ZINNERVATION VARCHAR, ZORIGIN VARCHAR, ZTERMINATION VARCHAR);
        CREATE TABLE ZFICHE (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER,
            ZREF INTEGER, ZINFO INTEGER, ZSECTION INTEGER, ZIMAGE VARCHAR, ZNAME VARCHAR,
            ZSMALLIMAGE VARCHAR, PINS_ENABLED INTEGER NOT NULL DEFAULT 1, NORMALIZED TEXT);
        CREATE TABLE ZPIN (Z_PK INTEGER PRIMARY KEY, ZFICHE INTEGER, ZNAME VARCHAR,
            ZX100 FLOAT, ZY100 FLOAT, NORMALIZED TEXT);
    """)
    db.execute("INSERT INTO android_metadata VALUES ('fr_FR')")
    for bp_id, name in BODYPARTS:
        db.execute("INSERT INTO ZBODYPART VALUES (?, 1, 1, ?, ?)", (bp_id, bp_id, name))
    fiche_id = 0
    pin_id = 0
    for section_id, (section_name, bp_id, plates) in enumerate(SECTIONS, 1):
        db.execute("INSERT INTO ZSECTION VALUES (?, 5, 1, ?, ?, ?, ?)",
                   (section_id, section_id, bp_id, "section_%02d.png" % section_id, section_name))
        for plate_name, pins, texts in plates:
            fiche_id += 1
            db.execute("INSERT INTO ZFICHEINFO VALUES (?, ?, ?, ?, ?, ?, ?)", (fiche_id,) + texts)
            # Z_OPT holds the plate's body part id: Dao.getIndex reads it as such.
            db.execute("INSERT INTO ZFICHE VALUES (?, 2, ?, ?, ?, ?, ?, ?, ?, 1, ?)",
                       (fiche_id, bp_id, fiche_id, fiche_id, section_id, "plate_%02d.png" % fiche_id,
                        plate_name, "plate_%02d_small.png" % fiche_id, normalize(plate_name)))
            for pin_name, x, y in pins:
                pin_id += 1
                db.execute("INSERT INTO ZPIN VALUES (?, ?, ?, ?, ?, ?)",
                           (pin_id, fiche_id, pin_name, float(x), float(y), normalize(pin_name)))
    db.execute("PRAGMA user_version = 4")
    db.commit()
    db.execute("VACUUM")
    db.close()


if __name__ == "__main__":
    main()

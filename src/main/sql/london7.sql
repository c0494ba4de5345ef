-- The station database read by DBOps, built into the asset "london7" by the Maven build:
-- run in target/ (where it writes stations.gen.sql) as: sqlite3 assets/london7 ".read ../src/main/sql/london7.sql"
-- Stations are written once, each branch as its stations in travel order; the wide line columns
-- of "stations" and the table "connections" are derived below.
.bail on
PRAGMA encoding = 'UTF-8';

-- One row per station: stn is its number, in the order written.
CREATE TEMP TABLE stop (stn INTEGER PRIMARY KEY, name TEXT UNIQUE, latitude REAL, longitude REAL, zone TEXT);
INSERT INTO stop (name, latitude, longitude, zone) VALUES
('Harrow & Wealdstone',51.5925,-0.3351,'5'),('Kenton',51.5816,-0.3171,'4'),('South Kenton',51.5701,-0.3081,'4'),
('North Wembley',51.5621,-0.3040,'4'),('Wembley Central',51.5519,-0.2963,'4'),('Stonebridge Park',51.5441,-0.2759,'3'),
('Harlesden',51.5362,-0.2575,'3'),('Willesden Junction',51.5326,-0.2478,'2/3'),('Kensal Green',51.5306,-0.2250,'2'),
('Queen''s Park',51.5341,-0.2047,'2'),('Kilburn Park',51.5351,-0.1939,'2'),('Maida Vale',51.5298,-0.1857,'2'),
('Warwick Avenue',51.5235,-0.1835,'2'),('Paddington',51.5154,-0.1755,'1'),('Edgware Road (Bakerloo)',51.5199,-0.1679,'1'),
('Marylebone',51.5225,-0.1631,'1'),('Baker Street',51.5226,-0.1571,'1'),('Regent''s Park',51.5234,-0.1466,'1'),
('Oxford Circus',51.5152,-0.1415,'1'),('Piccadilly Circus',51.5098,-0.1342,'1'),('Charing Cross',51.5080,-0.1247,'1'),
('Embankment',51.5074,-0.1223,'1'),('Waterloo',51.5036,-0.1143,'1'),('Lambeth North',51.4991,-0.1115,'1'),
('Elephant & Castle',51.4943,-0.1001,'1/2'),
('West Ruislip',51.5696,-0.4376,'6'),('Ruislip Gardens',51.5606,-0.4103,'5'),('South Ruislip',51.5569,-0.3988,'5'),
('Northolt',51.5483,-0.3687,'5'),('Greenford',51.5423,-0.3456,'4'),('Perivale',51.5366,-0.3232,'4'),
('Hanger Lane',51.5301,-0.2933,'3'),('North Acton',51.5237,-0.2597,'2/3'),('East Acton',51.5168,-0.2474,'2'),
('White City',51.5120,-0.2239,'2'),('Shepherd''s Bush',51.5046,-0.2187,'2'),('Holland Park',51.5075,-0.2060,'2'),
('Notting Hill Gate',51.5094,-0.1967,'1/2'),('Queensway',51.5107,-0.1877,'1'),('Lancaster Gate',51.5119,-0.1756,'1'),
('Marble Arch',51.5136,-0.1586,'1'),('Bond Street',51.5142,-0.1494,'1'),('Tottenham Court Road',51.5165,-0.1310,'1'),
('Holborn',51.5174,-0.1201,'1'),('Chancery Lane',51.5185,-0.1111,'1'),('St. Paul''s',51.5146,-0.0973,'1'),
('Bank',51.5133,-0.0886,'1'),('Liverpool Street',51.5178,-0.0823,'1'),('Bethnal Green',51.5270,-0.0549,'2'),
('Mile End',51.5249,-0.0332,'2'),('Stratford',51.5416,-0.0042,'2/3'),('Leyton',51.5566,-0.0053,'3'),
('Leytonstone',51.5683,0.0083,'3/4'),('Snaresbrook',51.5808,0.0216,'4'),('South Woodford',51.5917,0.0275,'4'),
('Woodford',51.6070,0.0341,'4'),('Buckhurst Hill',51.6265,0.0471,'5'),('Loughton',51.6412,0.0558,'6'),
('Debden',51.6455,0.0838,'6'),('Theydon Bois',51.6717,0.1033,'6'),('Epping',51.6937,0.1139,'6'),
('Ealing Broadway',51.5150,-0.3017,'3'),('West Acton',51.5180,-0.2809,'3'),('Wanstead',51.5756,0.0286,'4'),
('Redbridge',51.5763,0.0454,'4'),('Gants Hill',51.5765,0.0663,'4'),('Newbury Park',51.5756,0.0899,'4'),
('Barkingside',51.5856,0.0887,'4'),('Fairlop',51.5960,0.0911,'4'),('Hainault',51.6030,0.0933,'4'),
('Grange Hill',51.6134,0.0923,'4'),('Chigwell',51.6177,0.0755,'4'),('Roding Valley',51.6171,0.0439,'4'),
('Ealing Common',51.5101,-0.2882,'3'),('Acton Town',51.5028,-0.2801,'3'),('Chiswick Park',51.4946,-0.2678,'3'),
('Turnham Green',51.4951,-0.2547,'2/3'),('Stamford Brook',51.4950,-0.2459,'2'),('Ravenscourt Park',51.4942,-0.2359,'2'),
('Hammersmith',51.4936,-0.2251,'2'),('Barons Court',51.4905,-0.2139,'2'),('West Kensington',51.4907,-0.2065,'2'),
('Earl''s Court',51.4920,-0.1934,'1/2'),('Gloucester Road',51.4945,-0.1829,'1'),('South Kensington',51.4941,-0.1738,'1'),
('Sloane Square',51.4924,-0.1565,'1'),('Victoria',51.4965,-0.1447,'1'),('St. James''s Park',51.4994,-0.1335,'1'),
('Westminster',51.5010,-0.1254,'1'),('Temple',51.5111,-0.1141,'1'),('Blackfriars',51.5119,-0.1037,'1'),
('Mansion House',51.5122,-0.0940,'1'),('Cannon Street',51.5113,-0.0904,'1'),('Monument',51.5108,-0.0863,'1'),
('Tower Hill',51.5098,-0.0766,'1'),('Aldgate East',51.5152,-0.0722,'1'),('Whitechapel',51.5195,-0.0597,'2'),
('Stepney Green',51.5220,-0.0470,'2'),('Bow Road',51.5269,-0.0247,'2'),('Bromley-by-Bow',51.5248,-0.0119,'2/3'),
('West Ham',51.5287,0.0056,'3'),('Plaistow',51.5313,0.0172,'3'),('Upton Park',51.5352,0.0343,'3'),
('East Ham',51.5394,0.0518,'3/4'),('Barking',51.5396,0.0810,'4'),('Upney',51.5385,0.1014,'4'),
('Becontree',51.5403,0.1270,'5'),('Dagenham Heathway',51.5417,0.1469,'5'),('Dagenham East',51.5442,0.1655,'5'),
('Elm Park',51.5496,0.1977,'6'),('Hornchurch',51.5539,0.2184,'6'),('Upminster Bridge',51.5582,0.2350,'6'),
('Upminster',51.5590,0.2510,'6'),('Richmond',51.4633,-0.3015,'4'),('Kew Gardens',51.4770,-0.2850,'3/4'),
('Gunnersbury',51.4915,-0.2754,'3'),('Wimbledon',51.4214,-0.2064,'3'),('Wimbledon Park',51.4343,-0.1992,'3'),
('Southfields',51.4454,-0.2066,'3'),('East Putney',51.4590,-0.2111,'2/3'),('Putney Bridge',51.4682,-0.2089,'2'),
('Parsons Green',51.4753,-0.2011,'2'),('Fulham Broadway',51.4804,-0.1950,'2'),('West Brompton',51.4872,-0.1953,'2'),
('High Street Kensington',51.5009,-0.1925,'1'),('Bayswater',51.5121,-0.1879,'1'),('Edgware Road',51.5203,-0.1679,'1'),
('Kensington (Olympia)',51.4983,-0.2106,'2'),('Great Portland Street',51.5238,-0.1439,'1'),('Euston Square',51.5260,-0.1359,'1'),
('King''s Cross St. Pancras',51.5308,-0.1238,'1'),('Farringdon',51.5203,-0.1053,'1'),('Barbican',51.5204,-0.0979,'1'),
('Moorgate',51.5186,-0.0886,'1'),('Aldgate',51.5143,-0.0755,'1'),('Royal Oak',51.5190,-0.1880,'2'),
('Westbourne Park',51.5210,-0.2011,'2'),('Ladbroke Grove',51.5172,-0.2107,'2'),('Latimer Road',51.5139,-0.2172,'2'),
('Wood Lane',51.5098,-0.2244,'2'),('Shepherd''s Bush Market',51.5058,-0.2265,'2'),('Goldhawk Road',51.5018,-0.2267,'2'),
('Hammersmith (H&C)',51.4939,-0.2246,'2'),
('Stanmore',51.6194,-0.3028,'5'),('Canons Park',51.6078,-0.2947,'5'),('Queensbury',51.5942,-0.2861,'4'),
('Kingsbury',51.5846,-0.2786,'4'),('Wembley Park',51.5635,-0.2795,'4'),('Neasden',51.5542,-0.2503,'3'),
('Dollis Hill',51.5520,-0.2387,'3'),('Willesden Green',51.5492,-0.2215,'2/3'),('Kilburn',51.5472,-0.2047,'2'),
('West Hampstead',51.5469,-0.1906,'2'),('Finchley Road',51.5472,-0.1803,'2'),('Swiss Cottage',51.5432,-0.1747,'2'),
('St. John''s Wood',51.5347,-0.1740,'2'),('Green Park',51.5067,-0.1428,'1'),('Southwark',51.5041,-0.1052,'1'),
('London Bridge',51.5052,-0.0864,'1'),('Bermondsey',51.4979,-0.0637,'2'),('Canada Water',51.4982,-0.0502,'2'),
('Canary Wharf',51.5035,-0.0191,'2'),('North Greenwich',51.5005,0.0039,'2/3'),('Canning Town',51.5147,0.0082,'2/3'),
('Preston Road',51.5721,-0.2954,'4'),('Northwick Park',51.5784,-0.3184,'4'),('Harrow-on-the-Hill',51.5793,-0.3366,'5'),
('North Harrow',51.5846,-0.3626,'5'),('Pinner',51.5929,-0.3810,'5'),('Northwood Hills',51.6004,-0.4092,'6'),
('Northwood',51.6111,-0.4240,'6'),('Moor Park',51.6301,-0.4321,'6/7'),('Rickmansworth',51.6404,-0.4734,'7'),
('Chorleywood',51.6543,-0.5183,'8'),('Chalfont & Latimer',51.6680,-0.5610,'8'),('Amersham',51.6741,-0.6075,'9'),
('Chesham',51.7052,-0.6110,'9'),('Croxley',51.6471,-0.4412,'7'),('Watford',51.6576,-0.4174,'7'),
('West Harrow',51.5795,-0.3533,'5'),('Rayners Lane',51.5753,-0.3714,'5'),('Eastcote',51.5765,-0.3970,'5'),
('Ruislip Manor',51.5732,-0.4125,'6'),('Ruislip',51.5715,-0.4213,'6'),('Ickenham',51.5619,-0.4421,'6'),
('Hillingdon',51.5538,-0.4499,'6'),('Uxbridge',51.5463,-0.4786,'6'),
('Morden',51.4022,-0.1948,'4'),('South Wimbledon',51.4154,-0.1919,'3/4'),('Colliers Wood',51.4180,-0.1778,'3'),
('Tooting Broadway',51.4275,-0.1680,'3'),('Tooting Bec',51.4359,-0.1597,'3'),('Balham',51.4431,-0.1525,'3'),
('Clapham South',51.4527,-0.1480,'2/3'),('Clapham Common',51.4618,-0.1384,'2'),('Clapham North',51.4651,-0.1299,'2'),
('Stockwell',51.4723,-0.1228,'2'),('Oval',51.4819,-0.1126,'2'),('Kennington',51.4884,-0.1053,'2'),
('Borough',51.5011,-0.0943,'1'),('Old Street',51.5263,-0.0873,'1'),('Angel',51.5322,-0.1058,'1'),
('Euston',51.5282,-0.1337,'1'),('Camden Town',51.5392,-0.1426,'2'),('Battersea Power Station',51.4797,-0.1420,'1'),
('Nine Elms',51.4801,-0.1285,'1'),('Leicester Square',51.5113,-0.1281,'1'),('Goodge Street',51.5205,-0.1347,'1'),
('Warren Street',51.5247,-0.1384,'1'),('Mornington Crescent',51.5343,-0.1387,'2'),('Chalk Farm',51.5441,-0.1538,'2'),
('Belsize Park',51.5504,-0.1642,'2'),('Hampstead',51.5568,-0.1780,'2/3'),('Golders Green',51.5724,-0.1941,'3'),
('Brent Cross',51.5766,-0.2136,'3'),('Hendon Central',51.5829,-0.2264,'3/4'),('Colindale',51.5955,-0.2502,'4'),
('Burnt Oak',51.6028,-0.2641,'4'),('Edgware',51.6137,-0.2750,'5'),('Kentish Town',51.5505,-0.1403,'2'),
('Tufnell Park',51.5567,-0.1381,'2'),('Archway',51.5653,-0.1353,'2/3'),('Highgate',51.5777,-0.1458,'3'),
('East Finchley',51.5874,-0.1650,'3'),('Finchley Central',51.6012,-0.1932,'4'),('West Finchley',51.6093,-0.1883,'4'),
('Woodside Park',51.6181,-0.1856,'4'),('Totteridge & Whetstone',51.6302,-0.1792,'4'),('High Barnet',51.6504,-0.1943,'5'),
('Mill Hill East',51.6082,-0.2103,'4'),
('Heathrow Terminal 5',51.4723,-0.4901,'6'),('Heathrow Terminals 2 & 3',51.4713,-0.4524,'6'),('Hatton Cross',51.4669,-0.4227,'5/6'),
('Hounslow West',51.4735,-0.3856,'5'),('Hounslow Central',51.4713,-0.3665,'4'),('Hounslow East',51.4733,-0.3564,'4'),
('Osterley',51.4813,-0.3522,'4'),('Boston Manor',51.4956,-0.3250,'4'),('Northfields',51.4995,-0.3142,'3'),
('South Ealing',51.5012,-0.3072,'3'),('Knightsbridge',51.5015,-0.1607,'1'),('Hyde Park Corner',51.5027,-0.1527,'1'),
('Covent Garden',51.5129,-0.1243,'1'),('Russell Square',51.5230,-0.1244,'1'),('Caledonian Road',51.5481,-0.1188,'2'),
('Holloway Road',51.5526,-0.1132,'2'),('Arsenal',51.5586,-0.1059,'2'),('Finsbury Park',51.5642,-0.1065,'2'),
('Manor House',51.5712,-0.0958,'2/3'),('Turnpike Lane',51.5904,-0.1028,'3'),('Wood Green',51.5975,-0.1097,'3'),
('Bounds Green',51.6071,-0.1243,'3/4'),('Arnos Grove',51.6164,-0.1331,'4'),('Southgate',51.6322,-0.1280,'4'),
('Oakwood',51.6476,-0.1318,'5'),('Cockfosters',51.6517,-0.1496,'5'),('Heathrow Terminal 4',51.4598,-0.4455,'6'),
('North Ealing',51.5176,-0.2887,'3'),('Park Royal',51.5270,-0.2841,'3'),('Alperton',51.5407,-0.2997,'4'),
('Sudbury Town',51.5507,-0.3157,'4'),('Sudbury Hill',51.5567,-0.3366,'4'),('South Harrow',51.5647,-0.3521,'5'),
('Brixton',51.4627,-0.1145,'2'),('Vauxhall',51.4861,-0.1253,'1/2'),('Pimlico',51.4893,-0.1334,'1'),
('Highbury & Islington',51.5460,-0.1040,'2'),('Seven Sisters',51.5822,-0.0749,'3'),('Tottenham Hale',51.5882,-0.0594,'3'),
('Blackhorse Road',51.5867,-0.0417,'3'),('Walthamstow Central',51.5830,-0.0197,'3'),
-- end stations of the other lines' branches
('West Croydon',51.3784,-0.1025,'5'),('Sydenham',51.4272,-0.0542,'3'),('Crystal Palace',51.4181,-0.0726,'3/4'),
('Surrey Quays',51.4933,-0.0478,'2'),('New Cross',51.4767,-0.0327,'2'),('Clapham Junction',51.4642,-0.1705,'2'),
('Gospel Oak',51.5553,-0.1510,'2'),('Barking Riverside',51.5198,0.1154,'4'),('Watford Junction',51.6636,-0.3966,'8'),
('Enfield Town',51.6520,-0.0793,'5'),('Cheshunt',51.7029,-0.0241,'8'),('Chingford',51.6331,0.0099,'5'),
('Romford',51.5749,0.1832,'6'),('Lewisham',51.4657,-0.0142,'2/3'),('Tower Gateway',51.5106,-0.0743,'1'),
('Beckton',51.5144,0.0614,'3'),('Stratford International',51.5448,-0.0092,'2/3'),('Woolwich Arsenal',51.4900,0.0691,'4'),
('Beckenham Junction',51.4110,-0.0259,'4'),('New Addington',51.3428,-0.0165,'6'),('Elmers End',51.3980,-0.0494,'4'),
('Shenfield',51.6309,0.3297,'9'),('Hackney Downs',51.5488,-0.0607,'2'),('Meridian Water',51.6093,-0.0517,'4'),
('Fenchurch Street',51.5116,-0.0786,'1'),('Rainham',51.5167,0.1907,'6'),('West Drayton',51.5101,-0.4722,'6'),
('West Ealing',51.5133,-0.3201,'3'),('Crews Hill',51.6845,-0.1068,'6'),('Enfield Chase',51.6532,-0.0907,'5'),
('Hadley Wood',51.6685,-0.1762,'6'),('New Barnet',51.6485,-0.1730,'5'),('East Croydon',51.3755,-0.0925,'5'),
('Norwood Junction',51.3970,-0.0752,'4'),('Norbury',51.4146,-0.1218,'3'),('Tulse Hill',51.4398,-0.1050,'3'),
('Peckham Rye',51.4700,-0.0693,'2'),('Sutton',51.3595,-0.1912,'5'),('Epsom Downs',51.3237,-0.2389,'6'),
('Mitcham Junction',51.3929,-0.1577,'4'),('Caterham',51.2818,-0.0783,'6'),('Purley',51.3376,-0.1141,'6'),
('Tattenham Corner',51.3092,-0.2425,'6'),('Coulsdon South',51.3157,-0.1380,'6'),('Epsom',51.3343,-0.2690,'6'),
('Dartford',51.4474,0.2192,''),('Greenwich',51.4781,-0.0133,'2/3'),('Bexleyheath',51.4634,0.1338,'5'),
('Sidcup',51.4339,0.1038,'5'),('Orpington',51.3733,0.0890,'6'),('Hayes (Kent)',51.3763,0.0104,'5'),
('Knockholt',51.3458,0.1309,'6'),('Grove Park',51.4308,0.0217,'4'),('Bromley North',51.4085,0.0171,'4'),
('Hampton Court',51.4025,-0.3429,'6'),('Kingston',51.4128,-0.3011,'6'),('Shepperton',51.3968,-0.4467,'6'),
('Hounslow',51.4621,-0.3620,'5'),('Chessington South',51.3565,-0.3082,'6'),('Motspur Park',51.3953,-0.2397,'4'),
('Ashford (Surrey)',51.4366,-0.4680,'6'),('Surbiton',51.3925,-0.3043,'6'),('Elstree & Borehamwood',51.6530,-0.2802,'6'),
('St Mary Cray',51.3946,0.1063,'6'),('Catford',51.4444,-0.0263,'3');

-- One row per line code (a branch): name, badge, real end stations, the station it runs via, rail or not.
CREATE TEMP TABLE linesrc (line TEXT, name TEXT, shortname TEXT, fromname TEXT, toname TEXT, vianame TEXT, lr TEXT);
INSERT INTO linesrc VALUES
('b1','Bakerloo','Bak','Harrow & Wealdstone','Elephant & Castle','','N'),
('c1','Central','Cen','West Ruislip','Epping','','N'),
('c2','Central','Cen','Ealing Broadway','North Acton','','N'),
('c3','Central','Cen','Leytonstone','Hainault','Newbury Park','N'),
('c4','Central','Cen','Hainault','Woodford','Grange Hill','N'),
('i1','Circle','Cir','Edgware Road','Hammersmith (H&C)','Aldgate','N'),
('d1','District','Dis','Ealing Broadway','Upminster','','N'),
('d2','District','Dis','Richmond','Turnham Green','','N'),
('d3','District','Dis','Wimbledon','Earl''s Court','','N'),
('d4','District','Dis','Earl''s Court','Edgware Road','','N'),
('d5','District','Dis','Earl''s Court','Kensington (Olympia)','','N'),
('h1','Hammersmith City','H&C','Hammersmith (H&C)','Barking','','N'),
('j1','Jubilee','Jub','Stanmore','Stratford','','N'),
('m1','Metropolitan','Met','Aldgate','Amersham','','N'),
('m2','Metropolitan','Met','Chalfont & Latimer','Chesham','','N'),
('m3','Metropolitan','Met','Moor Park','Watford','','N'),
('m4','Metropolitan','Met','Harrow-on-the-Hill','Uxbridge','','N'),
('n1','Northern','Nor','Morden','Camden Town','Bank','N'),
('n2','Northern','Nor','Battersea Power Station','Camden Town','Charing Cross','N'),
('n3','Northern','Nor','Camden Town','Edgware','','N'),
('n4','Northern','Nor','Camden Town','High Barnet','','N'),
('n5','Northern','Nor','Finchley Central','Mill Hill East','','N'),
('n6','Northern','Nor','Morden','Camden Town','Charing Cross','N'),
('p1','Piccadilly','Pic','Heathrow Terminal 5','Cockfosters','','N'),
('p2','Piccadilly','Pic','Hatton Cross','Heathrow Terminal 4','','N'),
('p3','Piccadilly','Pic','Acton Town','Uxbridge','','N'),
('v1','Victoria','Vic','Brixton','Walthamstow Central','','N'),
('w1','Waterloo City','W&C','Waterloo','Bank','','N'),
('o1','Overground','Ovr','Highbury & Islington','West Croydon','','N'),
('o2','Overground','Ovr','Sydenham','Crystal Palace','','N'),
('o3','Overground','Ovr','Surrey Quays','New Cross','','N'),
('o4','Overground','Ovr','Surrey Quays','Clapham Junction','Peckham Rye','N'),
('o5','Overground','Ovr','Richmond','Stratford','','N'),
('o6','Overground','Ovr','Clapham Junction','Willesden Junction','','N'),
('o7','Overground','Ovr','Gospel Oak','Barking Riverside','','N'),
('o8','Overground','Ovr','Euston','Watford Junction','','N'),
('o9','Overground','Ovr','Liverpool Street','Enfield Town','','N'),
('oa','Overground','Ovr','Liverpool Street','Cheshunt','Seven Sisters','N'),
('ob','Overground','Ovr','Liverpool Street','Chingford','','N'),
('oc','Overground','Ovr','Romford','Upminster','','N'),
('l1','DLR','DLR','Bank','Lewisham','','N'),
('l2','DLR','DLR','Tower Gateway','Beckton','','N'),
('l3','DLR','DLR','Stratford International','Woolwich Arsenal','','N'),
('l4','DLR','DLR','Stratford','Lewisham','','N'),
('l5','DLR','DLR','Bank','Woolwich Arsenal','','N'),
('l6','DLR','DLR','Canning Town','Beckton','','N'),
('z1','London Trams','Trm','Wimbledon','Beckenham Junction','','N'),
('z2','London Trams','Trm','Beckenham Junction','Wimbledon','','N'),
('z3','London Trams','Trm','New Addington','West Croydon','','N'),
('z4','London Trams','Trm','West Croydon','New Addington','','N'),
('z5','London Trams','Trm','Elmers End','West Croydon','','N'),
('z6','London Trams','Trm','West Croydon','Elmers End','','N'),
('11','Elizabeth','Elz','Heathrow Terminal 5','Shenfield','','N'),
('a2','Greater Anglia','GA','Liverpool Street','Shenfield','','Y'),
('a5','Greater Anglia','GA','Liverpool Street','Cheshunt','Hackney Downs','Y'),
('a6','Greater Anglia','GA','Stratford','Meridian Water','','Y'),
('a7','Greater Anglia','GA','Liverpool Street','Tottenham Hale','','Y'),
('a8','Greater Anglia','GA','Liverpool Street','Cheshunt','Tottenham Hale','Y'),
('e1','Chiltern Railways','Chl','Marylebone','Amersham','','Y'),
('e2','Chiltern Railways','Chl','Marylebone','West Ruislip','','Y'),
('f1','c2c','c2c','Fenchurch Street','Upminster','','Y'),
('f2','c2c','c2c','Fenchurch Street','Rainham','','Y'),
('f3','c2c','c2c','Liverpool Street','Barking','Stratford','Y'),
('g1','Great Western','GW','Paddington','West Drayton','','Y'),
('g2','Great Western','GW','Greenford','West Ealing','','Y'),
('k1','Great Northern','GN','Moorgate','Crews Hill','Enfield Chase','Y'),
('k2','Great Northern','GN','Moorgate','Hadley Wood','New Barnet','Y'),
('k3','Great Northern','GN','King''s Cross St. Pancras','Hadley Wood','','Y'),
('k4','Great Northern','GN','King''s Cross St. Pancras','Finsbury Park','','Y'),
('q1','Heathrow Connect','HC','Paddington','Heathrow Terminal 4','','Y'),
('r1','Heathrow Express','HX','Paddington','Heathrow Terminal 5','','Y'),
('s1','West Midlands','WM','Euston','Watford Junction','','Y'),
('t1','Southern','Sth','Victoria','East Croydon','Clapham Junction','Y'),
('t2','Southern','Sth','London Bridge','East Croydon','Norwood Junction','Y'),
('t3','Southern','Sth','Victoria','West Croydon','Norbury','Y'),
('t4','Southern','Sth','London Bridge','Crystal Palace','Sydenham','Y'),
('t5','Southern','Sth','Victoria','Crystal Palace','Balham','Y'),
('t6','Southern','Sth','London Bridge','Tulse Hill','Peckham Rye','Y'),
('t7','Southern','Sth','West Croydon','Sutton','','Y'),
('t8','Southern','Sth','Sutton','Epsom Downs','','Y'),
('t9','Southern','Sth','Victoria','Sutton','Mitcham Junction','Y'),
('ta','Southern','Sth','East Croydon','Caterham','','Y'),
('tb','Southern','Sth','Purley','Tattenham Corner','','Y'),
('tc','Southern','Sth','Clapham Junction','Watford Junction','','Y'),
('td','Southern','Sth','East Croydon','Coulsdon South','','Y'),
('te','Southern','Sth','Sutton','Epsom','','Y'),
('u1','Southeastern','SE','Cannon Street','Dartford','Greenwich','Y'),
('u2','Southeastern','SE','Charing Cross','Dartford','Bexleyheath','Y'),
('u3','Southeastern','SE','Charing Cross','Dartford','Sidcup','Y'),
('u4','Southeastern','SE','Charing Cross','Orpington','','Y'),
('u5','Southeastern','SE','Charing Cross','Hayes (Kent)','','Y'),
('u6','Southeastern','SE','Victoria','Orpington','','Y'),
('u7','Southeastern','SE','Cannon Street','Cannon Street','Greenwich','Y'),
('u8','Southeastern','SE','Victoria','Dartford','Bexleyheath','Y'),
('u9','Southeastern','SE','Cannon Street','Orpington','Lewisham','Y'),
('ua','Southeastern','SE','Charing Cross','Knockholt','','Y'),
('ub','Southeastern','SE','Grove Park','Bromley North','','Y'),
('uc','Southeastern','SE','Cannon Street','Cannon Street','Sidcup','Y'),
('ud','Southeastern','SE','Victoria','Beckenham Junction','','Y'),
('x1','South Western','SW','Waterloo','Hampton Court','','Y'),
('x2','South Western','SW','Waterloo','Waterloo','Kingston','Y'),
('x3','South Western','SW','Waterloo','Shepperton','','Y'),
('x4','South Western','SW','Waterloo','Waterloo','Hounslow','Y'),
('x5','South Western','SW','Waterloo','Chessington South','','Y'),
('x6','South Western','SW','Waterloo','Epsom','Motspur Park','Y'),
('x7','South Western','SW','Waterloo','Ashford (Surrey)','Richmond','Y'),
('x8','South Western','SW','Waterloo','Surbiton','','Y'),
('x9','South Western','SW','Waterloo','Ashford (Surrey)','Hounslow','Y'),
('y1','Thameslink','TL','Blackfriars','Blackfriars','Wimbledon','Y'),
('y2','Thameslink','TL','Blackfriars','Elstree & Borehamwood','','Y'),
('y3','Thameslink','TL','King''s Cross St. Pancras','East Croydon','London Bridge','Y'),
('y4','Thameslink','TL','Blackfriars','St Mary Cray','Catford','Y');

-- Each branch's stations in travel order, separated by "|"; a leading "+" marks a station's second
-- visit on the same branch (a loop), numbered stn + 1000.
CREATE TEMP TABLE branch (line TEXT, stops TEXT);
INSERT INTO branch VALUES
('b1','Harrow & Wealdstone|Kenton|South Kenton|North Wembley|Wembley Central|Stonebridge Park|Harlesden|Willesden Junction|Kensal Green|Queen''s Park|Kilburn Park|Maida Vale|Warwick Avenue|Paddington|Edgware Road (Bakerloo)|Marylebone|Baker Street|Regent''s Park|Oxford Circus|Piccadilly Circus|Charing Cross|Embankment|Waterloo|Lambeth North|Elephant & Castle'),
('c1','West Ruislip|Ruislip Gardens|South Ruislip|Northolt|Greenford|Perivale|Hanger Lane|North Acton|East Acton|White City|Shepherd''s Bush|Holland Park|Notting Hill Gate|Queensway|Lancaster Gate|Marble Arch|Bond Street|Oxford Circus|Tottenham Court Road|Holborn|Chancery Lane|St. Paul''s|Bank|Liverpool Street|Bethnal Green|Mile End|Stratford|Leyton|Leytonstone|Snaresbrook|South Woodford|Woodford|Buckhurst Hill|Loughton|Debden|Theydon Bois|Epping'),
('c2','Ealing Broadway|West Acton|North Acton'),
('c3','Leytonstone|Wanstead|Redbridge|Gants Hill|Newbury Park|Barkingside|Fairlop|Hainault'),
('c4','Hainault|Grange Hill|Chigwell|Roding Valley|Woodford'),
('i1','Edgware Road|Baker Street|Great Portland Street|Euston Square|King''s Cross St. Pancras|Farringdon|Barbican|Moorgate|Liverpool Street|Aldgate|Tower Hill|Monument|Cannon Street|Mansion House|Blackfriars|Temple|Embankment|Westminster|St. James''s Park|Victoria|Sloane Square|South Kensington|Gloucester Road|High Street Kensington|Notting Hill Gate|Bayswater|Paddington|Royal Oak|Westbourne Park|Ladbroke Grove|Latimer Road|Wood Lane|Shepherd''s Bush Market|Goldhawk Road|Hammersmith (H&C)'),
('d1','Ealing Broadway|Ealing Common|Acton Town|Chiswick Park|Turnham Green|Stamford Brook|Ravenscourt Park|Hammersmith|Barons Court|West Kensington|Earl''s Court|Gloucester Road|South Kensington|Sloane Square|Victoria|St. James''s Park|Westminster|Embankment|Temple|Blackfriars|Mansion House|Cannon Street|Monument|Tower Hill|Aldgate East|Whitechapel|Stepney Green|Mile End|Bow Road|Bromley-by-Bow|West Ham|Plaistow|Upton Park|East Ham|Barking|Upney|Becontree|Dagenham Heathway|Dagenham East|Elm Park|Hornchurch|Upminster Bridge|Upminster'),
('d2','Richmond|Kew Gardens|Gunnersbury|Turnham Green'),
('d3','Wimbledon|Wimbledon Park|Southfields|East Putney|Putney Bridge|Parsons Green|Fulham Broadway|West Brompton|Earl''s Court'),
('d4','Earl''s Court|High Street Kensington|Notting Hill Gate|Bayswater|Paddington|Edgware Road'),
('d5','Earl''s Court|Kensington (Olympia)'),
('h1','Hammersmith (H&C)|Goldhawk Road|Shepherd''s Bush Market|Wood Lane|Latimer Road|Ladbroke Grove|Westbourne Park|Royal Oak|Paddington|Edgware Road|Baker Street|Great Portland Street|Euston Square|King''s Cross St. Pancras|Farringdon|Barbican|Moorgate|Liverpool Street|Aldgate East|Whitechapel|Stepney Green|Mile End|Bow Road|Bromley-by-Bow|West Ham|Plaistow|Upton Park|East Ham|Barking'),
('j1','Stanmore|Canons Park|Queensbury|Kingsbury|Wembley Park|Neasden|Dollis Hill|Willesden Green|Kilburn|West Hampstead|Finchley Road|Swiss Cottage|St. John''s Wood|Baker Street|Bond Street|Green Park|Westminster|Waterloo|Southwark|London Bridge|Bermondsey|Canada Water|Canary Wharf|North Greenwich|Canning Town|West Ham|Stratford'),
('m1','Aldgate|Liverpool Street|Moorgate|Barbican|Farringdon|King''s Cross St. Pancras|Euston Square|Great Portland Street|Baker Street|Finchley Road|Wembley Park|Preston Road|Northwick Park|Harrow-on-the-Hill|North Harrow|Pinner|Northwood Hills|Northwood|Moor Park|Rickmansworth|Chorleywood|Chalfont & Latimer|Amersham'),
('m2','Chalfont & Latimer|Chesham'),
('m3','Moor Park|Croxley|Watford'),
('m4','Harrow-on-the-Hill|West Harrow|Rayners Lane|Eastcote|Ruislip Manor|Ruislip|Ickenham|Hillingdon|Uxbridge'),
('n1','Morden|South Wimbledon|Colliers Wood|Tooting Broadway|Tooting Bec|Balham|Clapham South|Clapham Common|Clapham North|Stockwell|Oval|Kennington|Elephant & Castle|Borough|London Bridge|Bank|Moorgate|Old Street|Angel|King''s Cross St. Pancras|Euston|Camden Town'),
('n2','Battersea Power Station|Nine Elms|Kennington|Waterloo|Embankment|Charing Cross|Leicester Square|Tottenham Court Road|Goodge Street|Warren Street|Euston|Mornington Crescent|Camden Town'),
('n3','Camden Town|Chalk Farm|Belsize Park|Hampstead|Golders Green|Brent Cross|Hendon Central|Colindale|Burnt Oak|Edgware'),
('n4','Camden Town|Kentish Town|Tufnell Park|Archway|Highgate|East Finchley|Finchley Central|West Finchley|Woodside Park|Totteridge & Whetstone|High Barnet'),
('n5','Finchley Central|Mill Hill East'),
('n6','Morden|South Wimbledon|Colliers Wood|Tooting Broadway|Tooting Bec|Balham|Clapham South|Clapham Common|Clapham North|Stockwell|Oval|Kennington|Waterloo|Embankment|Charing Cross|Leicester Square|Tottenham Court Road|Goodge Street|Warren Street|Euston|Mornington Crescent|Camden Town'),
('p1','Heathrow Terminal 5|Heathrow Terminals 2 & 3|Hatton Cross|Hounslow West|Hounslow Central|Hounslow East|Osterley|Boston Manor|Northfields|South Ealing|Acton Town|Hammersmith|Barons Court|Earl''s Court|Gloucester Road|South Kensington|Knightsbridge|Hyde Park Corner|Green Park|Piccadilly Circus|Leicester Square|Covent Garden|Holborn|Russell Square|King''s Cross St. Pancras|Caledonian Road|Holloway Road|Arsenal|Finsbury Park|Manor House|Turnpike Lane|Wood Green|Bounds Green|Arnos Grove|Southgate|Oakwood|Cockfosters'),
('p2','Hatton Cross|Heathrow Terminal 4'),
('p3','Acton Town|Ealing Common|North Ealing|Park Royal|Alperton|Sudbury Town|Sudbury Hill|South Harrow|Rayners Lane|Eastcote|Ruislip Manor|Ruislip|Ickenham|Hillingdon|Uxbridge'),
('v1','Brixton|Stockwell|Vauxhall|Pimlico|Victoria|Green Park|Oxford Circus|Warren Street|Euston|King''s Cross St. Pancras|Highbury & Islington|Finsbury Park|Seven Sisters|Tottenham Hale|Blackhorse Road|Walthamstow Central'),
('w1','Waterloo|Bank');

-- A station that a line reaches through a neighbouring station: it takes that station's position
-- on the line and shows as "via" it.
CREATE TEMP TABLE viasrc (name TEXT, line TEXT, vianame TEXT);
INSERT INTO viasrc VALUES
('Bank','d1','Monument'),('Bank','i1','Monument'),('Monument','n1','Bank'),('Monument','w1','Bank'),('Monument','c1','Bank');

-- Everything below is derived from the tables above.
CREATE TEMP TABLE route (line TEXT, pos INTEGER, stn INTEGER);
WITH RECURSIVE split(line, pos, name, rest) AS (
  SELECT line, 0, NULL, stops || '|' FROM branch
  UNION ALL
  SELECT line, pos + 1, substr(rest, 1, instr(rest, '|') - 1), substr(rest, instr(rest, '|') + 1) FROM split WHERE rest <> '')
INSERT INTO route SELECT sp.line, sp.pos, st.stn + (CASE WHEN sp.name LIKE '+%' THEN 1000 ELSE 0 END)
  FROM split sp LEFT JOIN stop st ON st.name = ltrim(sp.name, '+') WHERE sp.pos > 0;

CREATE TABLE viastn (stn TEXT, line TEXT, viastn TEXT);
INSERT INTO viastn SELECT a.stn, v.line, b.stn FROM viasrc v JOIN stop a ON a.name = v.name JOIN stop b ON b.name = v.vianame;
INSERT INTO route SELECT r.line, r.pos, v.stn FROM viastn v JOIN route r ON r.stn = v.viastn AND r.line = v.line;

-- The build stops here when a name above is misspelt.
SELECT 'unknown station: ' || name FROM (SELECT fromname AS name FROM linesrc UNION SELECT toname FROM linesrc
  UNION SELECT vianame FROM linesrc WHERE vianame <> '' UNION SELECT name FROM viasrc UNION SELECT vianame FROM viasrc)
  WHERE name NOT IN (SELECT name FROM stop);
SELECT 'unknown station on ' || line FROM route WHERE stn IS NULL;
CREATE TEMP TABLE must_be_zero (n INTEGER CHECK (n = 0));
INSERT INTO must_be_zero SELECT (SELECT count(*) FROM route WHERE stn IS NULL) + (SELECT count(*) FROM linesrc
  WHERE fromname NOT IN (SELECT name FROM stop) OR toname NOT IN (SELECT name FROM stop)
  OR (vianame <> '' AND vianame NOT IN (SELECT name FROM stop)));

CREATE TABLE lines (line TEXT, name TEXT, shortname TEXT, branfrom TEXT, branto TEXT, branvia TEXT, include TEXT, lr TEXT);
INSERT INTO lines SELECT l.line, l.name, l.shortname, f.stn, t.stn, coalesce(v.stn, ''), 'ON', l.lr
  FROM linesrc l JOIN stop f ON f.name = l.fromname JOIN stop t ON t.name = l.toname LEFT JOIN stop v ON v.name = l.vianame;

-- Stations below 1000, and the second visits (stn + 1000) that a loop uses.
CREATE TEMP TABLE allstop AS SELECT stn, name, latitude, longitude, zone FROM stop
  UNION SELECT r.stn, s.name, s.latitude, s.longitude, s.zone FROM route r JOIN stop s ON s.stn = r.stn - 1000;

-- "stations": one column per line code holding the station's position on it, '' when not on it.
-- x and y place the station on the static map image (1800 x 1360 pixels).
.headers off
.mode list
.output stations.gen.sql
SELECT 'CREATE TABLE stations AS SELECT CAST(s.stn AS TEXT) AS stn, s.name AS name, s.latitude AS latitude, '
  || 's.longitude AS longitude, s.zone AS zone, CAST(round((s.longitude + 0.65) * 1800) AS INTEGER) AS x, '
  || 'CAST(round((51.72 - s.latitude) * 2892) AS INTEGER) AS y, ''Y'' AS live, '
  || group_concat('coalesce((SELECT CAST(min(pos) AS TEXT) FROM route r WHERE r.stn = s.stn AND r.line = ''' || line
  || '''), '''') AS "' || line || '"', ', ') || ' FROM allstop s ORDER BY s.stn;'
  FROM (SELECT line FROM linesrc ORDER BY rowid);
.output stdout
.read stations.gen.sql

-- A change is possible between two lines wherever they share a station.
CREATE TABLE connections (fline TEXT, tline TEXT, constn TEXT);
INSERT INTO connections SELECT DISTINCT a.line, b.line, CAST(a.stn AS TEXT) FROM route a JOIN route b
  ON a.stn = b.stn AND a.line <> b.line WHERE a.stn < 1000 ORDER BY a.line, b.line, a.stn;

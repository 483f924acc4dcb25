-- Schema and Malay sample data of assets/databases/indoglyphsenc (sqlite3 out < indoglyphsenc.sql).
-- Malay is lang_id 3 (R.string.language). Pictures: assets/images, sounds: assets/sounds/3/voice1.
pragma page_size = 1024;
create table language(lang_id integer primary key, Language text);
create table lan_packs(lang_id integer, lan_pack_id integer, pack_active integer, com_package_name text, lan_pack_desc text, signature text, primary key(lang_id, lan_pack_id));
create table vocab(word_id integer primary key, type_id integer, Origin text, image_url text, credit_name text default 'Placeholder picture', credit_url text default 'https://example.com/pictures', Credit_Type text, Special_Order integer, cap_flag integer, ext_id1, ext_id2, vocab1, vocab2);
create table vocab_pack(word_id integer, lang_id integer, lan_pack_id integer, Translation text, soundfile text, gender_id integer, Pronounciation text, Literal text, Connector text, Note text, Visualisation text, Illustration_url text, link_id integer, tip_id integer, ext_id1, ext_id2, vocab_pack1, vocab_pack2, primary key(word_id, lang_id));
create table category(cat_id integer primary key, Category text, Category_Desc text, image_url text, credit_name text default 'Placeholder picture', credit_url text default 'https://example.com/pictures', lang_id integer, tracking_date integer);
create table vocab_cat(cat_id integer, word_id integer, primary key(cat_id, word_id));
create table phrases(phrase_id integer primary key, phrase_origin text, image_url text, credit_name text default 'Placeholder picture', credit_url text default 'https://example.com/pictures', filter text, free integer);
create table lan_phrases(lang_id integer, phrase_id integer, phrase_trans text, phrase_literal text, phrase_fav integer, phrase_notes text, phrase_soundfile text, primary key(lang_id, phrase_id));
create table lan_phrases_vocab_xref(phrase_word_xref_id integer primary key, lang_id integer, phrase_id integer, word_id integer, phrase_word_order integer);
create table phrase_category(phrase_cat_id integer primary key, phrase_category text, phrase_cat_desc text, image_url text, credit_name text default 'Placeholder picture', credit_url text default 'https://example.com/pictures', lang_id integer, tracking_date integer);
create table phrase_cat_xref(phrase_cat_id integer, phrase_id integer, primary key(phrase_cat_id, phrase_id));
create table vocab_pack_status(word_id integer, lang_id integer, word_seen_flag integer, word_seen_date integer, word_learned_flag integer, word_learned_date integer, word_check_date integer, word_check_flag integer, word_last_seen_date integer, word_last_checked_date integer, word_correct_flag integer, word_correct_date integer, type text not null default 'vocab', primary key(word_id, lang_id, type));
create table status_desc(vocab_status text primary key, status_order integer, vocab_status_desc text, phrase_status_desc text);
create table intro_info(screen_id integer, lang_id integer, heading text, body text, footing text, extra text, instruction text, image_url1 text, image_url text, website text, word_id integer, primary key(lang_id, screen_id));
create table action_menu(_id integer primary key, menu_text text, menu_icon text);

-- Words of a pack flagged -1 are left out; pictures and sounds come from the package of the word's pack.
create view vw_vocab_final_cats as
select x.cat_id, vp.lang_id, v.word_id, v.Origin, vp.Translation, ifnull(vp.Visualisation, '') Visualisation, vp.Note, v.Special_Order, v.credit_name, v.credit_url,
 p.com_package_name || ':' || v.image_url image_pack_url, p.com_package_name || ':' || vp.soundfile sound_pack_url,
 s.word_learned_flag, s.word_learned_date, s.word_seen_flag, s.word_seen_date, s.word_check_flag, s.word_check_date,
 case when s.word_id is not null then s.word_last_checked_date is not null end checked_before,
 case when s.word_id is not null then s.word_last_seen_date is not null end seen_before,
 case when s.word_learned_flag = 1 then 'Learned' when s.word_check_date is not null then 'Review' when s.word_seen_flag = 1 then 'Seen' else 'New' end vocab_status,
 case when s.word_seen_date >= c.tracking_date then 'Now' else '' end just_seen
from (select cat_id, word_id from vocab_cat union select 0, word_id from vocab) x
join category c on c.cat_id = x.cat_id join vocab v on v.word_id = x.word_id join vocab_pack vp on vp.word_id = v.word_id
join lan_packs p on p.lang_id = vp.lang_id and p.lan_pack_id = vp.lan_pack_id and p.pack_active <> -1
left join vocab_pack_status s on s.word_id = v.word_id and s.lang_id = vp.lang_id and s.type = 'vocab';

create view vw_category_count as
select c.cat_id, c.Category, c.Category_Desc, c.image_url, c.credit_name, c.credit_url, p.lang_id, p.com_package_name || ':' || c.image_url image_pack_url,
 (select count(*) from vw_vocab_final_cats f where f.cat_id = c.cat_id and f.lang_id = p.lang_id) cat_count,
 (select count(*) from vw_vocab_final_cats f where f.cat_id = c.cat_id and f.lang_id = p.lang_id and f.word_learned_flag = 1) learned_count
from category c join lan_packs p on p.lan_pack_id = 0 and (c.lang_id is null or c.lang_id = p.lang_id)
order by c.cat_id = 0, c.cat_id;

create view vw_vocab_status_group as
select g.cat_id, g.lang_id, g.vocab_status, d.vocab_status_desc
from (select distinct cat_id, lang_id, vocab_status from vw_vocab_final_cats) g join status_desc d on d.vocab_status = g.vocab_status
order by g.cat_id, g.lang_id, d.status_order;

create view vw_phrase_cats as
select x.phrase_cat_id, lp.lang_id, ph.phrase_id, p.com_package_name || ':' || lp.phrase_soundfile sound_pack_url, ph.phrase_origin, lp.phrase_trans Translation, lp.phrase_trans,
 p.com_package_name || ':' || ph.image_url image_pack_url, ph.credit_name, ph.credit_url,
 s.word_learned_date phrase_word_learned_date, s.word_learned_flag phrase_word_learned_flag,
 case when s.word_learned_flag = 1 then 'Learned' when s.word_check_date is not null then 'Review' when s.word_seen_flag = 1 then 'Seen' else 'New' end vocab_status,
 case when s.word_seen_date >= pc.tracking_date then 'Now' else '' end just_seen
from phrase_cat_xref x join phrase_category pc on pc.phrase_cat_id = x.phrase_cat_id join phrases ph on ph.phrase_id = x.phrase_id
join lan_phrases lp on lp.phrase_id = ph.phrase_id join lan_packs p on p.lang_id = lp.lang_id and p.lan_pack_id = 0
left join vocab_pack_status s on s.word_id = ph.phrase_id and s.lang_id = lp.lang_id and s.type = 'phrase';

create view vw_phrase_category_count as
select c.phrase_cat_id, c.phrase_category, c.phrase_cat_desc, c.image_url, c.credit_name, c.credit_url, p.lang_id, p.com_package_name || ':' || c.image_url image_pack_url,
 (select count(*) from vw_phrase_cats f where f.phrase_cat_id = c.phrase_cat_id and f.lang_id = p.lang_id) cat_count,
 (select count(*) from vw_phrase_cats f where f.phrase_cat_id = c.phrase_cat_id and f.lang_id = p.lang_id and f.phrase_word_learned_flag = 1) learned_count
from phrase_category c join lan_packs p on p.lan_pack_id = 0 and (c.lang_id is null or c.lang_id = p.lang_id)
order by c.phrase_cat_id;

create view vw_phrase_status_group as
select g.phrase_cat_id, g.lang_id, g.vocab_status, d.phrase_status_desc
from (select distinct phrase_cat_id, lang_id, vocab_status from vw_phrase_cats) g join status_desc d on d.vocab_status = g.vocab_status
order by g.phrase_cat_id, g.lang_id, d.status_order;

-- One row per word of a phrase, in phrase order.
create view vw_phrase_words_final_cats as
select x.phrase_id, f.*, ph.phrase_origin, p.com_package_name || ':' || ph.image_url phrase_image_pack_url, p.com_package_name || ':' || lp.phrase_soundfile phrase_sound_pack_url
from lan_phrases_vocab_xref x cross join vw_vocab_final_cats f on f.cat_id = 0 and f.word_id = x.word_id and f.lang_id = x.lang_id
join phrases ph on ph.phrase_id = x.phrase_id join lan_phrases lp on lp.phrase_id = x.phrase_id and lp.lang_id = x.lang_id
join lan_packs p on p.lang_id = x.lang_id and p.lan_pack_id = 0
order by x.phrase_id, x.phrase_word_order;

-- The distinct words of a phrase category's phrases.
create view vw_phrase_game_words_cat as
select g.phrase_cat_id, f.*
from (select distinct x.phrase_cat_id, v.lang_id, v.word_id from phrase_cat_xref x join lan_phrases_vocab_xref v on v.phrase_id = x.phrase_id) g
join vw_vocab_final_cats f on f.cat_id = 0 and f.word_id = g.word_id and f.lang_id = g.lang_id;

create view vw_lan_packs as select p.*, l.Language from lan_packs p join language l on l.lang_id = p.lang_id;
create view vw_intro_info as select * from intro_info order by lang_id, screen_id;

insert into language values (3, 'Malay');
-- signature: start of the Base64 SHA-1 of the signing certificate (here the certificate bytes 'garvonex-release').
insert into lan_packs values (3, 0, 1, 'com.app.garvonex.malay', 'Free words', '2Zea9eqvgQYV2FcfVsQlOFfDh30='),
 (3, 1, 0, 'com.app.garvonex.malaypack1', 'Word pack 1', '2Zea9eqvgQYV2FcfVsQlOFfDh30=');
insert into status_desc values ('Seen', 1, 'Seen words: check them', 'Seen phrases: check them'), ('Review', 2, 'Checked words: review them', 'Checked phrases: review them'),
 ('New', 3, 'New words', 'New phrases'), ('Learned', 4, 'Learned words', 'Learned phrases');

insert into category(cat_id, Category, Category_Desc, image_url) values (0, 'All Words', 'Every word', 'images/c_all.png'),
 (1, 'Animals', 'Animals on the farm and in the wild', 'images/c_animals.png'),
 (2, 'Food and Drink', 'Things to eat and drink', 'images/c_food.png'),
 (3, 'Doing and Describing', 'Actions and describing words', 'images/c_doing.png');

insert into vocab(word_id, Origin, image_url) values (1, 'Cat', 'images/cat.png'), (2, 'Dog', 'images/dog.png'), (3, 'Fish', 'images/fish.png'),
 (4, 'Bird', 'images/bird.png'), (5, 'Chicken', 'images/chicken.png'), (6, 'Cow', 'images/cow.png'), (7, 'Goat', 'images/goat.png'),
 (8, 'Horse', 'images/horse.png'), (9, 'Duck', 'images/duck.png'), (10, 'Mouse', 'images/mouse.png'), (11, 'Elephant', 'images/elephant.png'),
 (12, 'Tiger', 'images/tiger.png'), (13, 'Rice', 'images/rice.png'), (14, 'Water', 'images/water.png'), (15, 'Bread', 'images/bread.png'),
 (16, 'Egg', 'images/egg.png'), (17, 'Milk', 'images/milk.png'), (18, 'Tea', 'images/tea.png'), (19, 'Coffee', 'images/coffee.png'),
 (20, 'Banana', 'images/banana.png'), (21, 'Eat', 'images/eat.png'), (22, 'Drink', 'images/drink.png'), (23, 'Sleep', 'images/sleep.png'),
 (24, 'Big', 'images/big.png'), (25, 'Small', 'images/small.png'), (26, 'Hot', 'images/hot.png'), (27, 'Cold', 'images/cold.png'), (28, 'New', 'images/new.png');

-- Words 11 and 12 belong to pack 1 (not installed): start-up flags that pack -1 and hides them.
insert into vocab_pack(word_id, lang_id, lan_pack_id, Translation, soundfile, Visualisation, Note) values
 (1, 3, 0, 'Kucing', 'kucing.mp3', 'koo-ching', null), (2, 3, 0, 'Anjing', 'anjing.mp3', 'ahn-jing', null),
 (3, 3, 0, 'Ikan', 'ikan.mp3', 'ee-kahn', null), (4, 3, 0, 'Burung', 'burung.mp3', 'boo-roong', null),
 (5, 3, 0, 'Ayam', 'ayam.mp3', 'ah-yahm', 'also chicken meat'), (6, 3, 0, 'Lembu', 'lembu.mp3', 'lem-boo', 'in Indonesia: sapi'),
 (7, 3, 0, 'Kambing', 'kambing.mp3', 'kahm-bing', null), (8, 3, 0, 'Kuda', 'kuda.mp3', 'koo-dah', null),
 (9, 3, 0, 'Itik', 'itik.mp3', 'ee-tik', 'in Indonesia: bebek'), (10, 3, 0, 'Tikus', 'tikus.mp3', 'tee-koos', 'mouse or rat'),
 (11, 3, 1, 'Gajah', 'gajah.mp3', 'gah-jah', null), (12, 3, 1, 'Harimau', 'harimau.mp3', 'hah-ree-mow', null),
 (13, 3, 0, 'Nasi', 'nasi.mp3', 'nah-see', 'cooked rice; uncooked rice is beras'), (14, 3, 0, 'Air', 'air.mp3', 'ah-yeer', null),
 (15, 3, 0, 'Roti', 'roti.mp3', 'ro-tee', null), (16, 3, 0, 'Telur', 'telur.mp3', 'tuh-loor', null),
 (17, 3, 0, 'Susu', 'susu.mp3', 'soo-soo', null), (18, 3, 0, 'Teh', 'teh.mp3', 'teh', null),
 (19, 3, 0, 'Kopi', 'kopi.mp3', 'ko-pee', null), (20, 3, 0, 'Pisang', 'pisang.mp3', 'pee-sahng', null),
 (21, 3, 0, 'Makan', 'makan.mp3', 'mah-kahn', 'to eat'), (22, 3, 0, 'Minum', 'minum.mp3', 'mee-noom', 'to drink'),
 (23, 3, 0, 'Tidur', 'tidur.mp3', 'tee-door', 'to sleep'), (24, 3, 0, 'Besar', 'besar.mp3', 'buh-sar', null),
 (25, 3, 0, 'Kecil', 'kecil.mp3', 'kuh-chil', null), (26, 3, 0, 'Panas', 'panas.mp3', 'pah-nahs', null),
 (27, 3, 0, 'Sejuk', 'sejuk.mp3', 'suh-jook', 'in Indonesia: dingin'), (28, 3, 0, 'Baru', 'baru.mp3', 'bah-roo', null);

insert into vocab_cat select 1, word_id from vocab where word_id <= 12;
insert into vocab_cat select 2, word_id from vocab where word_id between 13 and 20;
insert into vocab_cat select 3, word_id from vocab where word_id >= 21;

insert into phrase_category(phrase_cat_id, phrase_category, phrase_cat_desc, image_url) values
 (1, 'At the Table', 'Eating and drinking', 'images/pc_table.png'), (2, 'Animal Talk', 'Saying things about animals', 'images/pc_animals.png');
insert into phrases(phrase_id, phrase_origin, image_url, free) values (1, 'Hot tea', 'images/p_hot_tea.png', 1), (2, 'Cold water', 'images/p_cold_water.png', 1),
 (3, 'Eat rice', 'images/p_eat_rice.png', 1), (4, 'Drink milk', 'images/p_drink_milk.png', 1), (5, 'Coffee with milk', 'images/p_coffee_milk.png', 1),
 (6, 'Big cat', 'images/p_big_cat.png', 1), (7, 'The cat eats fish', 'images/p_cat_fish.png', 1), (8, 'Big fish, small fish', 'images/p_big_small_fish.png', 1),
 (9, 'Small dog', 'images/p_small_dog.png', 1);
insert into lan_phrases(lang_id, phrase_id, phrase_trans, phrase_soundfile) values (3, 1, 'Teh panas', 'teh_panas.mp3'), (3, 2, 'Air sejuk', 'air_sejuk.mp3'),
 (3, 3, 'Makan nasi', 'makan_nasi.mp3'), (3, 4, 'Minum susu', 'minum_susu.mp3'), (3, 5, 'Kopi susu', 'kopi_susu.mp3'), (3, 6, 'Kucing besar', 'kucing_besar.mp3'),
 (3, 7, 'Kucing makan ikan', 'kucing_makan_ikan.mp3'), (3, 8, 'Ikan besar, ikan kecil', 'ikan_besar_ikan_kecil.mp3'), (3, 9, 'Anjing kecil', 'anjing_kecil.mp3');
insert into lan_phrases_vocab_xref(lang_id, phrase_id, word_id, phrase_word_order) values (3, 1, 18, 1), (3, 1, 26, 2), (3, 2, 14, 1), (3, 2, 27, 2),
 (3, 3, 21, 1), (3, 3, 13, 2), (3, 4, 22, 1), (3, 4, 17, 2), (3, 5, 19, 1), (3, 5, 17, 2), (3, 6, 1, 1), (3, 6, 24, 2),
 (3, 7, 1, 1), (3, 7, 21, 2), (3, 7, 3, 3), (3, 8, 3, 1), (3, 8, 24, 2), (3, 8, 3, 3), (3, 8, 25, 4), (3, 9, 2, 1), (3, 9, 25, 2);
insert into phrase_cat_xref values (1, 1), (1, 2), (1, 3), (1, 4), (1, 5), (2, 6), (2, 7), (2, 8), (2, 9);

insert into intro_info(screen_id, lang_id, heading, body, footing, instruction, image_url, word_id) values
 (0, 3, 'Welcome', 'Learn Malay words and phrases with pictures and sounds.', null, 'Next', 'images/intro0.png', null),
 (1, 3, 'Word list', 'Choose a category from the menu. Swipe a word or tap its check mark when you know it.', null, 'Next', 'images/intro1.png', null),
 (2, 3, 'Learn a word', 'Each word has a picture, its Malay and a sound. Tap the speaker to hear it.', null, 'Next', 'images/intro2.png', 4),
 (3, 3, 'Learn tab', 'Flick through the words. After every three words you check what you remember.', null, 'Next', 'images/intro3.png', null),
 (4, 3, 'Check it', 'Do you know this word in Malay?', 'Tap the eye to show or hide the answer.', 'Next', 'images/intro4.png', 4),
 (5, 3, 'Review', 'Words are grouped as seen, checked, new and learned.', null, 'Next', 'images/intro5.png', null),
 (6, 3, 'Game', 'Tap the picture that matches the word before the time runs out.', null, 'Next', 'images/intro6.png', null),
 (7, 3, 'Phrases', 'Switch to phrases from the menu and build them from their words.', null, 'Next', 'images/intro7.png', null),
 (8, 3, 'Jump in', 'You are ready to start.', null, 'Start', 'images/intro8.png', null);

-- MainActivity dispatches on _id; menu_icon names an android.R.drawable.
insert into action_menu values (1, 'About', 'ic_menu_info_details'), (2, 'Support', 'ic_menu_help'), (3, 'Picture credits', 'ic_menu_gallery'),
 (4, 'Go Pro', 'star_big_on'), (5, 'Intro', 'ic_menu_slideshow');

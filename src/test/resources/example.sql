#sql("find")
select * from person where id #inParas(ids) and name #likePara(name) and (#orParas("city", cities)) order by id
#end
